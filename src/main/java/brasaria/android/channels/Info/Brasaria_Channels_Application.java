/*
 * Android Application subclass that, at process start, logs a start line, runs the static Init
 * hook (which only writes one log line), then logs an end line.
 */
package brasaria.android.channels.Info;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class Brasaria_Channels_Application extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("msg", "Brasaria_Channels_Application start");
		Init(this);
		Log.i("msg", "Brasaria_Channels_Application end");
	}

	public static void Init(Context context) {
		Log.i("msg", "Brasaria_Channels_Application, Init");
	}
}
