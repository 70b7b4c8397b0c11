package brasaria.android.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The one loading dialog of the SDK: a new show replaces the one before.
 */
public class Brasaria_Loading {
	private static ProgressDialog mLoading = null;

	public static void show_Loading(Context context, String message, boolean cancelable) {
		// The earlier dialog is dismissed first, so a second show never leaves one on screen with
		// no reference to it.
		stop_Loading();
		mLoading = new ProgressDialog(context);
		mLoading.setMessage(message);
		mLoading.setCancelable(cancelable);
		mLoading.show();
	}

	/**
	 * Can be called when nothing is shown. The reference is always cleared.
	 */
	public static void stop_Loading() {
		if (mLoading != null && mLoading.isShowing()) {
			mLoading.dismiss();
		}
		mLoading = null;
	}
}
