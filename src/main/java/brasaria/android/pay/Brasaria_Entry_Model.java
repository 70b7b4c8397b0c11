package brasaria.android.pay;

import android.app.Activity;

import brasaria.android.info.ChargeInfo;
import brasaria.android.info.GameInfo;
import brasaria.android.info.UserInfo;

/**
 * The SDK's shared state: the game's activity, the current charge, the user and the game.
 */
public class Brasaria_Entry_Model {
	/**
	 * Static and set by each Brasaria_Entry.getInstance call. It is null until the first call.
	 */
	public static Activity mActivity;
	private static Brasaria_Entry_Model mModel = null;

	/**
	 * Null until the first Brasaria_Pay_Console.
	 */
	public ChargeInfo mChargeInfo;
	public UserInfo userInfo = new UserInfo();
	public GameInfo mGameInfo = new GameInfo();
	public LocalInitData localInitData = new LocalInitData();

	private Brasaria_Entry_Model() {
	}

	public static Brasaria_Entry_Model getInstance() {
		if (mModel == null) {
			mModel = new Brasaria_Entry_Model();
		}
		return mModel;
	}

	/**
	 * Ids sent in every request header: the channel from Brasaria_Init, the rest from the settings.
	 */
	public static class LocalInitData {
		public String serviceId = "";
		public String channelId = "";
		public String deviceGroupId = "";
		public String localeId = "";
	}
}
