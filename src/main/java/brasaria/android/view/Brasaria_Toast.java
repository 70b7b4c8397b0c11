package brasaria.android.view;

import android.content.Context;
import android.widget.Toast;

import brasaria.android.pay.Brasaria_Entry_Model;

/**
 * Toasts shown on the UI thread of the SDK's activity, whatever thread asks for them.
 */
public class Brasaria_Toast {
	public static void makeText(final Context context, final String text, final int duration) {
		// Needs mActivity set. Returns before the toast shows. The toast uses the given context
		// and runs on mActivity's UI thread.
		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, duration).show();
			}
		});
	}

	public static void makeText_ex(String text, int duration) {
		makeText(Brasaria_Entry_Model.mActivity, text, duration);
	}
}
