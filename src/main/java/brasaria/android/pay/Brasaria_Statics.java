/*
 * Static state and helpers shared across the SDK: the game's listeners, phone info, and settings
 * read lazily from assets. PaymentSuccess and PaymentFail pass the current charge's order id to
 * the payment callback, but only when one is registered. get_cfg_value needs
 * Brasaria_Entry_Model.mActivity and caches the loaded Properties for the whole process.
 */
package brasaria.android.pay;

import android.os.Environment;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.Random;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONObject;

import brasaria.android.callback.Brasaria_CallBackListener;
import brasaria.android.callback.Brasaria_PaymentCallBack;
import brasaria.tools.android.logs.Logs;

/**
 * The SDK's shared values and helpers: the game's listeners, the phone's info, the settings file
 * (assets/brasaria_config.properties) and the payment results.
 */
public class Brasaria_Statics {
	private static final String CFG_FILE = "brasaria_config.properties";
	public static Brasaria_CallBackListener mCallBackListener;
	public static Brasaria_PaymentCallBack mPaymentCallBack;
	public static String SDKVER = "";
	public static HashMap<String, String> mMapPhoneInfo = new HashMap<String, String>();
	/**
	 * Stays null until a load succeeds, so a failed load is tried again on the next get_cfg_value.
	 */
	private static Properties mCfg = null;

	public static boolean IsNull(String str) {
		// A blank string counts as null: "  " gives true and "a" gives false.
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNumeric(String str) {
		// Needs at least one ASCII digit and nothing else: "" and "-1" give false, "007" gives
		// true.
		return str != null && str.matches("[0-9]+");
	}

	/** Now, as "yyyy-MM-dd HH:mm:ss". */
	public static String getTimeDate() {
		// A new formatter is made on each call, so it uses the default time zone at that moment.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** len random letters and digits. */
	public static String CreateRandomString(int len) {
		String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
		Random random = new Random();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < len; i++) {
			// Each character is drawn on its own from the 62 above. A len of 0 or less gives "".
			sb.append(chars.charAt(random.nextInt(chars.length())));
		}
		return sb.toString();
	}

	public static void PaymentSuccess() {
		Logs.i("info", "PaymentSuccess");
		if (mPaymentCallBack != null) {
			// Reports status 0 and "success". The order id is read from the model's charge at the
			// moment of the callback.
			mPaymentCallBack.Brasaria_PaymentSuccess(0, Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId(), "success");
		}
	}

	public static void PaymentFail(int status) {
		Logs.i("info", "PaymentFail status = " + status);
		if (mPaymentCallBack != null) {
			mPaymentCallBack.Brasaria_PaymentFail(status, Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId(), "fail");
		}
	}

	public static void exitGame() {
		// mCallBackListener must already be set; unlike the payment methods, this one does no null
		// check.
		mCallBackListener.Brasaria_ExitGame();
	}

	/**
	 * Which of the SDK's interfaces the channel serves, as "1" or "0" in a JSON string.
	 */
	public static String GetEnableInterface(boolean exit, boolean userCenter, boolean switchAccount) {
		try {
			JSONObject json = new JSONObject();
			json.put("exit", exit ? "1" : "0");
			json.put("usercenter", userCenter ? "1" : "0");
			json.put("switchaccount", switchAccount ? "1" : "0");
			return json.toString();
		} catch (Exception e) {
			// A JSON error gives "" instead of an exception.
			return "";
		}
	}

	/** A value of the settings file in assets, or "" when it has none. */
	public static String get_cfg_value(String key) {
		if (mCfg == null) {
			try {
				Properties cfg = new Properties();
				InputStream is = Brasaria_Entry_Model.mActivity.getAssets().open(CFG_FILE);
				cfg.load(is);
				is.close();
				mCfg = cfg;
			} catch (Exception e) {
				Logs.e("info", "get_cfg_value is error, e == " + e);
				return "";
			}
		}
		// A missing key gives "" rather than null. Callers that build URLs from it then get an
		// empty string.
		return mCfg.getProperty(key, "");
	}

	public static String base64encode(String str) {
		if (str == null) {
			return "";
		}
		// A null input gives "" instead of an exception. The bytes use the platform's default
		// charset.
		return new String(Base64.encodeBase64(str.getBytes()));
	}

	/** The external storage's path, or null when none is mounted. */
	public static String GetSDCardPath() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getPath();
		}
		return null;
	}
}
