package brasaria.android.opservice;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.net.HttpURLConnection;
import java.net.URL;

import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;

/**
 * Loads a reply's image from its URL off the UI thread and shows it, scaled to about size pixels.
 */
public class Brasaria_OpService_ImageLoader {
	private Activity mActivity;

	public Brasaria_OpService_ImageLoader(Activity activity) {
		mActivity = activity;
	}

	public void DisplayImage(final String url, final ImageView imageView, final int size) {
		imageView.setTag(url);
		// A new thread and a new download on every call. Nothing is cached, so the same URL is
		// fetched again each time.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					final Bitmap bitmap = decodeBitmap(Brasaria_Go_Http.readAll(conn.getInputStream()), size);
					conn.disconnect();
					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// A recycled row may show another image by now.
							if (url.equals(imageView.getTag())) {
								imageView.setImageBitmap(bitmap);
							}
						}
					});
				} catch (Exception e) {
					// Failures are only logged, and the view keeps what it showed.
					Logs.i("info", "DisplayImage is error, url = " + url + " , e = " + e);
				}
			}
		}).start();
	}

	/** Decodes with the largest power-of-two sample that keeps both sides at least size. */
	static Bitmap decodeBitmap(byte[] data, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Undecodable data leaves outWidth at -1, so the loop stops at 1 and the second decode
		// returns null.
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inSampleSize = 1;
		// Example: 1000x800 with size 200. A sample of 2 gives 500x400 and 4 gives 250x200. 8
		// would give 125 wide, so 4 is used.
		while (options.outWidth / (options.inSampleSize * 2) >= size && options.outHeight / (options.inSampleSize * 2) >= size) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
