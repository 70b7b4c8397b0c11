package brasaria.android.callback;

/**
 * SDK events reported to the game: init, login, logout, account switch and exit.
 */
public interface Brasaria_CallBackListener {
	void Brasaria_InitSuccess();

	void Brasaria_InitFail(int code);

	/**
	 * Also sent by the service login dialog once the platform login succeeds.
	 */
	void Brasaria_LoginSuccess(String userId, String token);

	void Brasaria_LoginFail(int code);

	void Brasaria_LogoutSuccess();

	void Brasaria_LogoutFail(int code);

	void Brasaria_SwitchingAccount(boolean isSwitch, String userId, String token);

	void Brasaria_ExitGame();
}
