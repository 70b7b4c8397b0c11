/*
 * Holds the calls the game makes into the SDK. getInstance records the activity in the shared
 * model. Brasaria_Init stores the listener, the game versions and the header ids, gathers device
 * info and starts the channel. Brasaria_Pay_Console builds an order id and a ChargeInfo, then on
 * the UI thread asks the channel to analyse the charge and pay. The lifecycle methods forward
 * directly. Brasaria_onActivityResult feeds both the channel and the customer-service entry.
 */
package brasaria.android.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import brasaria.android.callback.Brasaria_CallBackListener;
import brasaria.android.callback.Brasaria_PaymentCallBack;
import brasaria.android.channels.Brasaria_Channels_Manage;
import brasaria.android.info.ChargeInfo;
import brasaria.android.opservice.Brasaria_OpService_Entry;
import brasaria.tools.android.logs.Logs;

/**
 * The SDK's entry for the game: init, payment, exit and the activity's lifecycle, each handed on
 * to the channel chosen by Brasaria_Channels_Manage.
 */
public class Brasaria_Entry {
	public static int LoginFlag = 0;
	private static Brasaria_Entry mEntry = null;

	private Brasaria_Entry() {
	}

	/** Every call makes activity the SDK's activity. */
	public static Brasaria_Entry getInstance(Activity activity) {
		// Set before the singleton check, so a new activity replaces the old one even when the
		// entry already exists.
		Brasaria_Entry_Model.mActivity = activity;
		if (mEntry == null) {
			mEntry = new Brasaria_Entry();
		}
		return mEntry;
	}

	public void SetLogs(boolean isShow) {
		Logs.isShow = isShow;
	}

	public void Brasaria_Init(String channelId, String gameVersion, String gameResVersion,
			Brasaria_CallBackListener listener) {
		// Stored before anything else, so the listener is in place when the channel's init starts
		// at the end.
		Brasaria_Statics.mCallBackListener = listener;
		Brasaria_Entry_Model model = Brasaria_Entry_Model.getInstance();
		model.mGameInfo.setGameVersion(gameVersion);
		model.mGameInfo.setGameResVersion(gameResVersion);
		model.localInitData.channelId = channelId;
		// These ids come from the SDK's settings, not from the caller. Only channelId comes from
		// the game.
		model.localInitData.serviceId = Brasaria_Statics.get_cfg_value("serviceId");
		model.localInitData.deviceGroupId = Brasaria_Statics.get_cfg_value("deviceGroupId");
		model.localInitData.localeId = Brasaria_Statics.get_cfg_value("localeId");
		// Uses the activity set by getInstance, so getInstance(activity) must have been called
		// first.
		InitPhoneInfo(Brasaria_Entry_Model.mActivity);
		Brasaria_Channels_Manage.getInstance().init();
	}

	private void InitPhoneInfo(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		Brasaria_Statics.mMapPhoneInfo.put("p_info_model", Build.MODEL);
		Brasaria_Statics.mMapPhoneInfo.put("p_info_os", "android " + Build.VERSION.RELEASE);
		// Screen size is recorded as width*height in pixels, such as "1080*1920".
		Brasaria_Statics.mMapPhoneInfo.put("p_info_screensize", dm.widthPixels + "*" + dm.heightPixels);
		Brasaria_Statics.mMapPhoneInfo.put("p_info_udid",
				Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
		Brasaria_Statics.mMapPhoneInfo.put("p_info_brand", Build.BRAND);
		// Telephony values are read in their own try. If the service lookup or any read throws,
		// values put before the failure stay, the rest are left unset, and init goes on.
		try {
			TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			Brasaria_Statics.mMapPhoneInfo.put("p_info_simtype", tm.getSimOperator());
			Brasaria_Statics.mMapPhoneInfo.put("p_info_number", tm.getLine1Number());
			Brasaria_Statics.mMapPhoneInfo.put("p_info_imei", tm.getDeviceId());
		} catch (Exception e) {
			Logs.i("info", "InitPhoneInfo telephony is not readable, e = " + e);
		}
	}

	public boolean Brasaria_EnableMusic() {
		return Brasaria_Channels_Manage.getInstance().Channel_EnableMusic();
	}

	/**
	 * Charges propCount of propName for currencyPrice through the channel, with the offline charge
	 * data for that price. The result comes back through callBack.
	 */
	public void Brasaria_Pay_Console(String propId, String currencyPrice, String currencyType,
			String propName, String propCount, String propDescribe, String gameExtend,
			Brasaria_PaymentCallBack callBack) {
		Logs.i("info", "Brasaria_Pay_Console propId = " + propId + " , price = " + currencyPrice
				+ " , describe = " + propDescribe + " , extend = " + gameExtend);
		Brasaria_Statics.mPaymentCallBack = callBack;
		// Every '-', ' ' and ':' is removed from the time stamp, then six characters from
		// CreateRandomString are appended.
		String orderId = Brasaria_Statics.getTimeDate().replaceAll("[- :]", "")
				+ Brasaria_Statics.CreateRandomString(6);
		// propCount is stored as the charge's virtual coin. The model keeps only the latest
		// charge, and each new call replaces it.
		Brasaria_Entry_Model.getInstance().mChargeInfo = new ChargeInfo(propId, currencyPrice,
				currencyType, propName, propCount, orderId);
		// The channel is asked on the UI thread, so Brasaria_Pay_Console itself may be called from
		// any thread.
		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				boolean isok = false;
				try {
					// An exception from the analysis counts the same as a false answer, so the
					// failure path with code 101 is taken.
					isok = Brasaria_Channels_Manage.getInstance().Analysis_ChargrInfo(null);
				} catch (Exception e) {
					Logs.e("info", "Analysis_ChargrInfo is error, e == " + e);
				}
				if (isok) {
					Brasaria_Channels_Manage.getInstance().Pay();
				} else {
					Brasaria_Statics.PaymentFail(101); // 无计费信息
				}
			}
		});
	}

	/** The channel's exit, or the game's exit at once when the channel has none. */
	public void Brasaria_ExitGame(boolean isExit) {
		// Exit is asked first in every case, so the channel's exit runs even when isExit is false.
		if (!Brasaria_Channels_Manage.getInstance().Exit() && isExit) {
			Brasaria_Statics.exitGame();
		}
	}

	public void Brasaria_onStart() {
		Brasaria_Channels_Manage.getInstance().onStart();
	}

	public void Brasaria_onResume() {
		Brasaria_Channels_Manage.getInstance().onResume();
	}

	public void Brasaria_onPause() {
		Brasaria_Channels_Manage.getInstance().onPause();
	}

	public void Brasaria_onStop() {
		Brasaria_Channels_Manage.getInstance().onStop();
	}

	public void Brasaria_onRestart() {
		Brasaria_Channels_Manage.getInstance().onRestart();
	}

	public void Brasaria_onDestroy() {
		Brasaria_Channels_Manage.getInstance().Destroyed();
	}

	public void Brasaria_onConfigurationChanged(Configuration newConfig) {
		Brasaria_Channels_Manage.getInstance().ConfigurationChanged(newConfig);
	}

	public void Brasaria_onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes first to the channel, then to the customer-service entry, whatever its
		// request code.
		Brasaria_Channels_Manage.getInstance().onActivityResultBrasariaPay(requestCode, resultCode, data);
		Brasaria_OpService_Entry.getInstance().serviceActivityResult(requestCode, resultCode, data);
	}
}
