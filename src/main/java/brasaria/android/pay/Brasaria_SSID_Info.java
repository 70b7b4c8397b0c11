/*
 * Reports one charge's outcome to the platform. The arguments go into a JSON object, which is
 * posted as the form field jsonStr to the configured ssidUrl, and the reply is only logged. Errors
 * are logged and never thrown.
 */
package brasaria.android.pay;

import org.json.JSONObject;

import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;

/**
 * Reports a channel charge to the platform (setting "ssidUrl"). Blocks: run it off the UI thread.
 */
public class Brasaria_SSID_Info {
	public void SynSSID(String currencyPrice, String currencyType, String propId, String propName,
			String userId, String virtualCoinUnit, String virtualCoin, String orderId, String sdkOrderId,
			String chargeTime, String chargeunitId, boolean isSuccess) {
		try {
			JSONObject json = new JSONObject();
			json.put("currencyPrice", currencyPrice);
			json.put("currencyType", currencyType);
			json.put("propId", propId);
			json.put("propName", propName);
			json.put("userId", userId);
			json.put("virtualCoinUnit", virtualCoinUnit);
			json.put("virtualCoin", virtualCoin);
			json.put("orderId", orderId);
			json.put("sdkOrderId", sdkOrderId);
			json.put("chargeTime", chargeTime);
			json.put("chargeunitId", chargeunitId);
			// payStatus is "1" on success and "0" otherwise. The paid-charge test expects "1".
			json.put("payStatus", isSuccess ? "1" : "0");
			String res = new Brasaria_Go_Http(Brasaria_Entry_Model.mActivity).Get_HttpString(
					Brasaria_Statics.get_cfg_value("ssidUrl"), "jsonStr=" + json, false, true, null, 0);
			Logs.i("info", "SynSSID res = " + res);
		} catch (Exception e) {
			Logs.e("info", "SynSSID is error, e == " + e);
		}
	}
}
