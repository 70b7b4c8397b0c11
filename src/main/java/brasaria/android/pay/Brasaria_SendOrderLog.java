/*
 * Posts the current charge to the configured orderLogUrl as an order log. The charge and user id
 * are read on the caller's thread, the request runs on a new thread, and the reply is only logged.
 */
package brasaria.android.pay;

import org.json.JSONObject;

import brasaria.android.info.ChargeInfo;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;

/**
 * Logs the current charge on the platform (setting "orderLogUrl"), on a thread of its own.
 */
public class Brasaria_SendOrderLog {
	public void SendOrderLog() {
		// The reference is taken before the thread starts, so replacing mChargeInfo later does not
		// change which object is posted.
		final ChargeInfo chargeInfo = Brasaria_Entry_Model.getInstance().mChargeInfo;
		final String userId = Brasaria_Entry_Model.getInstance().userInfo.getUserID();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject json = new JSONObject();
					json.put("orderId", chargeInfo.getOrderId());
					json.put("propId", chargeInfo.getPropId());
					json.put("propName", chargeInfo.getPropName());
					json.put("currencyPrice", chargeInfo.getCurrencyPrice());
					json.put("currencyType", chargeInfo.getCurrencyType());
					json.put("userId", userId);
					// logTime is taken when the thread runs, not when SendOrderLog is called.
					json.put("logTime", Brasaria_Statics.getTimeDate());
					String res = new Brasaria_Go_Http(Brasaria_Entry_Model.mActivity).Get_HttpString(
							Brasaria_Statics.get_cfg_value("orderLogUrl"), "jsonStr=" + json, false, true, null, 0);
					Logs.i("info", "SendOrderLog res = " + res);
				} catch (Exception e) {
					Logs.e("info", "SendOrderLog is error, e == " + e);
				}
			}
		}).start();
	}
}
