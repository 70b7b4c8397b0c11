/*
 * The contract each payment channel fills in: abstract methods for login, pay, exit, lifecycle and
 * float frame, and no-op defaults for optional calls such as sharing, role reporting and order
 * replacement.
 */
package brasaria.android.channels;

import android.content.Intent;
import android.content.res.Configuration;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * A channel's charging. Brasaria_Channels_Manage hands each SDK call on to the one subclass that
 * Brasaria_Channels_Info names; the calls a channel may leave out do nothing here.
 */
public abstract class Brasaria_Base_Charging {
	public abstract void Init();

	public abstract boolean Login();

	/**
	 * Brasaria_Pay_Console asks the manager to pay only after the manager's
	 * Analysis_ChargrInfo(null) has returned true.
	 */
	public abstract boolean Pay();

	/**
	 * Brasaria_ExitGame runs the game's own exit only when the manager's Exit returns false and
	 * isExit is set; a true answer leaves the exit to the channel.
	 */
	public abstract boolean Exit();

	public abstract void Destroyed();

	public abstract void SwitchAccount();

	public abstract void Goto_UserCenter();

	/**
	 * Brasaria_Pay_Console calls the manager's version with null; a false answer or an exception
	 * reports PaymentFail(101) instead of paying.
	 */
	public abstract boolean Analysis_ChargrInfo(JSONObject data);

	public abstract void logout();

	public abstract void onStart();

	public abstract void onResume();

	public abstract void onPause();

	public abstract void onStop();

	public abstract void onRestart();

	public abstract void onConfigurationChanged(Configuration newConfig);

	public abstract String GetEnableInterface();

	public abstract void ShowFloatFrame();

	public abstract void CloseFloatFrame();

	public abstract String Channel_Spreads(String... data);

	public void onActivityResultBrasariaPay(int requestCode, int resultCode, Intent intent) {
	}

	public void onNewIntent(Intent intent) {
	}

	public void Action_Pause() {
	}

	public void sendRoleInfo(int type, String serverid, String rolename, String roleid) {
	}

	public void GoSnsShare(int thirdType, String shareTitle, String shareContent, String shareLocalImgPath, String shareNetUrl) {
	}

	public String Channel_Spreads(HashMap<String, Object> map, Object... data) {
		return null;
	}

	public void Channel_ReplaceOrder() {
	}

	public boolean Channel_EnableMusic() {
		return true;
	}
}
