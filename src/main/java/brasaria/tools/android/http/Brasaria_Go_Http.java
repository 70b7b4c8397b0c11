package brasaria.tools.android.http;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import brasaria.tools.android.logs.Logs;

/**
 * Plain HTTP client of the SDK: sends the form data with the given headers and returns the reply's
 * text, or null when no reply could be read.
 */
public class Brasaria_Go_Http {
	public Brasaria_Go_Http(Context context) {
	}

	/**
	 * isPost sends params as the form body, otherwise they follow the URL as its query. A timeout
	 * of 0 means 30 seconds.
	 */
	public String Get_HttpString(String url, String params, boolean useCaches, boolean isPost,
			HashMap<String, String> header, int timeout) {
		HttpURLConnection conn = null;
		try {
			// For GET, params are appended as they are, so they must already be URL-encoded and
			// url must have no query of its own.
			if (!isPost && params != null && params.length() > 0) {
				url = url + "?" + params;
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			// In milliseconds. 0 or a negative value gives 30000 ms for both the connect and the
			// read.
			conn.setConnectTimeout(timeout > 0 ? timeout : 30000);
			conn.setReadTimeout(timeout > 0 ? timeout : 30000);
			conn.setUseCaches(useCaches);
			// Set before the caller's headers, so a header map can replace it.
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			if (header != null) {
				for (Map.Entry<String, String> entry : header.entrySet()) {
					conn.setRequestProperty(entry.getKey(), entry.getValue());
				}
			}
			if (isPost) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				OutputStream os = conn.getOutputStream();
				// null params send an empty body.
				os.write(params == null ? new byte[0] : params.getBytes("UTF-8"));
				os.close();
			}
			// A non-2xx reply makes getInputStream throw, so the caller gets null rather than the
			// error body.
			return new String(readAll(conn.getInputStream()), "UTF-8");
		} catch (Exception e) {
			Logs.e("info", "Get_HttpString is error, url = " + url + " , e = " + e);
			return null;
		} finally {
			// Runs on success and on failure.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** All of the stream's bytes; closes it. */
	public static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		// Holds the whole stream in memory.
		while ((len = is.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		is.close();
		return bos.toByteArray();
	}
}
