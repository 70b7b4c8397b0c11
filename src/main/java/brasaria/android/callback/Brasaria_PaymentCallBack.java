/*
 * Callbacks that report a charge's status, order number and description back to the game.
 */
package brasaria.android.callback;

/**
 * Outcome of one Brasaria_Pay_Console call.
 */
public interface Brasaria_PaymentCallBack {
	void Brasaria_PaymentSuccess(int status, String out_trade_no, String desc);

	void Brasaria_PaymentFail(int status, String out_trade_no, String desc);

	void Brasaria_OrderSuccess(int status, String out_trade_no, String desc);
}
