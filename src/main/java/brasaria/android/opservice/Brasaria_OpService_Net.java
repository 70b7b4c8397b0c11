/*
 * Sends customer-service question requests and image uploads to a server and reports each parsed
 * JSON reply to a Brasaria_OpServiceCallBack. Each request method sets the shared URL from the
 * init URL plus a service code, builds a JSON payload, and hands both to an ExecuteTask. That task
 * posts them with the headers from getHeader and reports on the UI thread. toUpdateImage takes a
 * separate path on a plain thread: each picked image is downsampled, recompressed to JPEG, gzipped
 * into a temporary file and sent by postImageFile as a multipart POST. The context, URL and
 * callback are static and shared by every caller of the single instance.
 */
package brasaria.android.opservice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

import brasaria.android.callback.Brasaria_OpServiceCallBack;
import brasaria.android.info.GameInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import org.apache.commons.codec.binary.Base64;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;

public class Brasaria_OpService_Net {

	/**
	 * Eager singleton; the private constructor leaves getInstance as the only way to reach the
	 * request methods.
	 */
	private static final Brasaria_OpService_Net INSTANCE = new Brasaria_OpService_Net();

	/**
	 * Because the request methods are reachable only through getInstance, this is set before any
	 * request runs; the most recent caller's context replaces earlier ones.
	 */
	private static Context mContext;

	/**
	 * The callback of the request method called last. Each ExecuteTask keeps the one set when it
	 * was made, and an upload reports to its own, so a request in flight never reports to a newer
	 * caller.
	 */
	private static Brasaria_OpServiceCallBack mServiceCallback;

	/**
	 * Every request method rewrites this shared URL on the UI thread just before sending.
	 * ExecuteTask receives its copy as an argument when execute is called, and toUpdateImage hands
	 * its copy to postImageFile.
	 */
	private static String mHttpUrl;

	public final static String SERVICE_Init = "001012";
	public final static String SERVICE_SubmitQuestion = "001014";
	public final static String SERVICE_AddQuestion = "001015";
	public final static String SERVICE_CloseQuestion = "001016";
	public final static String SERVICE_UpImage = "001017";
	public final static String SERVICE_ReplyList = "001018";
	public final static String SERVICE_QuestionList = "001021";

	private Brasaria_OpService_Net() {
	}

	/**
	 * Every call replaces the stored context, even when the instance already exists.
	 */
	public static Brasaria_OpService_Net getInstance(Context context) {
		mContext = context;
		return INSTANCE;
	}

	/**
	 * Does nothing if callBack is null. Any failure while building the request is reported through
	 * Brasaria_Fail(null).
	 */
	public void toSubmitQuestion(String categoryId, String detail, // 提交新问题
			String phoneNum, String imageNum,
			Brasaria_OpServiceCallBack callBack) {
		// With a null callback nothing is sent and neither the shared URL nor the shared callback
		// changes.
		if (callBack != null) {
			mServiceCallback = callBack;
			setServiceHttpUrl(SERVICE_SubmitQuestion);
			JSONObject jStr;
			try {
				jStr = new JSONObject();
				jStr.put("categoryId", categoryId);
				jStr.put("detail", detail);
				jStr.put("mobile", phoneNum);
				jStr.put("pNum", imageNum);
				// A null role name makes getBytes throw, which the catch below turns into
				// Brasaria_Fail(null).
				String roleName = Brasaria_Entry_Model.getInstance().mGameInfo
						.getRoleName();
				// getBytes uses the platform default charset; any CR or LF is stripped so the
				// encoded value stays on one line.
				roleName = new String(Base64.encodeBase64(roleName.getBytes()))
						.replaceAll("\r|\n", "");
				jStr.put("roleName", roleName);
				// The task captures mServiceCallback here, on the calling thread, right after it
				// was set above.
				ExecuteTask rTask = new ExecuteTask();
				rTask.execute(mHttpUrl, jStr.toString());
			} catch (Exception e) {
				e.printStackTrace();
				if (mServiceCallback != null) {
					mServiceCallback.Brasaria_Fail(null);
				}
			}
		}
	}

	public void toSubmitAddQuestion(String qId, String detail, // 提交问题回复
			String imageNum, Brasaria_OpServiceCallBack callBack) {
		if (callBack != null) {
			mServiceCallback = callBack;
			setServiceHttpUrl(SERVICE_AddQuestion);
			JSONObject jStr;
			try {
				jStr = new JSONObject();
				jStr.put("qId", qId);
				jStr.put("detail", detail);
				// The constant "1" is sent for every follow-up made through this method.
				jStr.put("replayType", "1");
				jStr.put("pNum", imageNum);
				ExecuteTask rTask = new ExecuteTask();
				rTask.execute(mHttpUrl, jStr.toString());
			} catch (Exception e) {
				e.printStackTrace();
				if (mServiceCallback != null) {
					mServiceCallback.Brasaria_Fail(null);
				}
			}
		}
	}

	/**
	 * Runs on its own thread and uploads the images one after another, in list order. Only the
	 * first image's outcome reaches callBack; later images still upload but report to nobody.
	 */
	public void toUpdateImage(String qId, String childId, String index,
			Brasaria_OpServiceCallBack callBack) {
		if (callBack != null) {
			// Copied here: the dialog clears the picked images as soon as the upload starts.
			final List<String> imageNameList = new ArrayList<String>(Brasaria_OpService_Update_Image
					.getInstance().getUpdateImgName());
			// The URL is copied into a final local so a later request that rewrites mHttpUrl
			// cannot redirect these uploads.
			setServiceHttpUrl(SERVICE_UpImage);
			final String upImageUrl = mHttpUrl;
			// Callbacks from this path run on this worker thread, not on the UI thread as
			// ExecuteTask's do.
			new Thread(new Runnable() {
				public void run() {
					try {
						Map<String, String> params = new HashMap<String, String>();
						params.put("qId", qId);
						params.put("childId", childId);
						params.put("index", index);

						Map<String, File> imageFiles = new HashMap<String, File>();
						String imagename = null;
						String imagetype = null;
						int size = imageNameList.size();

						Logs.i("info", "toUpdateImage size =" + size);
						// With an empty list nothing is posted and callBack is never invoked.
						if (size > 0) {
							for (int i = 0; i < size; i++) {
								imagetype = getImageType(imageNameList
										.get(i));
								// Example: qId "12", childId "3" and the second path "/x/a.png"
								// give "12_3_2.png".
								imagename = qId + "_" + childId + "_"
										+ Integer.toString(i + 1) + "."
										+ imagetype;
								Logs.i("info", "updateimage imagename="
										+ imagename);
								imageFiles.put(imagename,
										new File(imageNameList.get(i)));
								// postImageFile catches its own exceptions, so a failed image does
								// not stop the loop from sending the next one.
								postImageFile(params, imagename, new File(
										imageNameList.get(i)), upImageUrl, i == 0 ? callBack : null);
							}
						}
					} catch (Exception e) {
						// Reached only for failures outside postImageFile, such as a null path in
						// the list.
						callBack.Brasaria_Fail(null);
					}
				}
			}).start();

		}
	}

	public void getReplyList(String qId, Brasaria_OpServiceCallBack callBack) {// 查询问题回复
		if (callBack != null) {
			mServiceCallback = callBack;
			setServiceHttpUrl(SERVICE_ReplyList);
			JSONObject jStr;
			try {
				jStr = new JSONObject();
				jStr.put("qId", qId);
				// The reply list is requested by qId alone; the caller's identity travels in the
				// headers from getHeader.
				ExecuteTask rTask = new ExecuteTask();
				rTask.execute(mHttpUrl, jStr.toString());
			} catch (Exception e) {
				e.printStackTrace();
				if (mServiceCallback != null) {
					mServiceCallback.Brasaria_Fail(null);
				}
			}
		}
	}

	public void submitQuestionEvaluate(String qId, String valuateStars,
			Brasaria_OpServiceCallBack callBack) {// 提交问题评价
		if (callBack != null) {
			mServiceCallback = callBack;
			setServiceHttpUrl(SERVICE_CloseQuestion);
			JSONObject jStr;
			try {
				jStr = new JSONObject();
				jStr.put("qId", qId);
				jStr.put("valuateStars", valuateStars);
				ExecuteTask rTask = new ExecuteTask();
				// valuateStars is passed through as given, with no range check.
				rTask.execute(mHttpUrl, jStr.toString());
			} catch (Exception e) {
				e.printStackTrace();
				if (mServiceCallback != null) {
					mServiceCallback.Brasaria_Fail(null);
				}
			}
		}
	}

	public void getQuestionlist(Brasaria_OpServiceCallBack callBack) {// 问题列表
		if (callBack != null) {
			mServiceCallback = callBack;
			setServiceHttpUrl(SERVICE_QuestionList);
			JSONObject jStr;
			try {
				// No fields are added, so the form value is the empty object "{}".
				jStr = new JSONObject();
				ExecuteTask rTask = new ExecuteTask();
				rTask.execute(mHttpUrl, jStr.toString());
			} catch (Exception e) {
				e.printStackTrace();
				if (mServiceCallback != null) {
					mServiceCallback.Brasaria_Fail(null);
				}
			}
		}
	}

	/**
	 * Posts the JSON as the form value jsonStr to the URL passed at execute time, then reports to
	 * the callback that was current when the task was made.
	 */
	private static class ExecuteTask extends AsyncTask<String, Void, String> {
		/**
		 * A field initializer runs during new ExecuteTask(), so a later request that replaces
		 * mServiceCallback cannot change this task's target.
		 */
		private final Brasaria_OpServiceCallBack mCallback = mServiceCallback;

		@Override
		protected String doInBackground(String... ParamsArr) {

			// Stays "" when the HTTP call throws. onPostExecute then fails to parse it and reports
			// Brasaria_Fail(null).
			String res = "";
			try {
				// Runs on the background thread; a failure in getHeader, such as a null game or
				// user object, also ends here and leaves res as "".
				Brasaria_Go_Http oHttpGet = new Brasaria_Go_Http(mContext);
				Logs.i("info", "doInBackground res=" + ParamsArr[1]);
				// ParamsArr[0] is the URL and ParamsArr[1] the JSON text passed to execute.
				if (!Brasaria_Statics.IsNull(ParamsArr[1]))
					res = oHttpGet.Get_HttpString(ParamsArr[0], "jsonStr="
							+ ParamsArr[1], false, true, getHeader(), 0);
				else
					res = oHttpGet.Get_HttpString(ParamsArr[0], "", false,
							true, getHeader(), 0);
			} catch (Exception e) {
			}
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			boolean ret = false;
			try {
				if (result != null) {
					Logs.i("info", "onPostExecute res=" + result);
					// A reply that is not JSON, including the empty string, throws and ends in
					// Brasaria_Fail(null).
					JSONObject jStr = new JSONObject(result);
					// Only status "0" counts as success. Any other status reports Brasaria_Fail
					// with the parsed JSON. A reply without a status key makes get throw, which
					// ends in Brasaria_Fail(null).
					if (jStr.get("status") != null
							&& jStr.get("status").equals("0")) {
						ret = true;
					} else if (jStr.get("status") != null
							&& jStr.get("status").equals("1")) {
						ret = false;
					} else {
						ret = false;
					}
					if (ret) {
						if (mCallback != null) {
							mCallback.Brasaria_Success(jStr);
						}
					} else {
						if (mCallback != null) {
							mCallback.Brasaria_Fail(jStr);
						}
					}
				} else {
					if (mCallback != null) {
						mCallback.Brasaria_Fail(null);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (mCallback != null) {
					mCallback.Brasaria_Fail(null);
				}
			}
		}
	}

	public String getServiceHttpUrl() {
		return mHttpUrl;
	}

	public void setServiceHttpUrl(String serviceFlag) {
		// No separator is added, so SERVICE_ReplyList yields getInitUrl() followed by
		// "001018.htm".
		mHttpUrl = Brasaria_OpService_Entry.getInstance().getInitUrl()
				+ serviceFlag + ".htm";
	}

	/**
	 * Builds a new map on every call; getHeaderValue turns every missing or empty value into "0".
	 * The pipe-joined headers are positional: oUa is
	 * "0|model|os|screensize|udid|simtype|number|brand", version is
	 * "SDKVER|gameVersion|resVersion" and device is "mac|0|0".
	 */
	public static HashMap<String, String> getHeader() {
		HashMap<String, String> map = new HashMap<String, String>();
		StringBuilder temp = new StringBuilder();
		temp.append("0|");
		temp.append(getHeaderValue(Brasaria_Statics.mMapPhoneInfo
				.get("p_info_model")));
		temp.append("|");
		temp.append(getHeaderValue(Brasaria_Statics.mMapPhoneInfo
				.get("p_info_os")));
		temp.append("|");
		temp.append(getHeaderValue(Brasaria_Statics.mMapPhoneInfo
				.get("p_info_screensize")));
		temp.append("|");
		temp.append(getHeaderValue(Brasaria_Statics.mMapPhoneInfo
				.get("p_info_udid")));
		temp.append("|");
		temp.append(getHeaderValue(Brasaria_Statics.mMapPhoneInfo
				.get("p_info_simtype")));
		temp.append("|");
		// The number is Base64-encoded before the empty check, so the check sees the encoded
		// value.
		temp.append(getHeaderValue(Brasaria_Statics
				.base64encode(Brasaria_Statics.mMapPhoneInfo
						.get("p_info_number"))));
		temp.append("|");
		temp.append(getHeaderValue(Brasaria_Statics.mMapPhoneInfo
				.get("p_info_brand")));

		map.put("oUa", temp.toString());
		temp = new StringBuilder();
		temp.append(getHeaderValue(Brasaria_Statics.SDKVER));
		temp.append("|");
		temp.append(getHeaderValue(Brasaria_Entry_Model.getInstance().mGameInfo
				.getGameVersion()));
		temp.append("|");
		temp.append(getHeaderValue(Brasaria_Entry_Model.getInstance().mGameInfo
				.getGameResVersion()));
		map.put("version", temp.toString());
		map.put("oService", getHeaderValue(Brasaria_Entry_Model.getInstance().localInitData.serviceId));
		map.put("oChannel", getHeaderValue(Brasaria_Entry_Model.getInstance().localInitData.channelId));
		temp = new StringBuilder();
		temp.append(getHeaderValue(Brasaria_Statics.mMapPhoneInfo
				.get("p_info_mac")));
		temp.append("|");
		temp.append("0");
		temp.append("|");
		temp.append("0");
		map.put("device", temp.toString());
		map.put("oUser", getHeaderValue(Brasaria_Entry_Model.getInstance().userInfo
				.getUserID()));
		// The token is also encoded before getHeaderValue checks it.
		map.put("oToken", getHeaderValue(Brasaria_Statics
				.base64encode(Brasaria_Entry_Model.getInstance().userInfo
						.getUserToken())));
		map.put("oRole", getHeaderValue(Brasaria_Entry_Model.getInstance().mGameInfo
				.getRoleId()));
		map.put("oServer", getHeaderValue(Brasaria_Entry_Model.getInstance().mGameInfo
				.getGameServerId()));
		map.put("actionId", "0");

		map.put("gameType", getHeaderValue(GameInfo.GameType));
		map.put("deviceGroupId", getHeaderValue(Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId));
		map.put("localeId", getHeaderValue(Brasaria_Entry_Model.getInstance().localInitData.localeId));
		map.put("deviceIM", getHeaderValue(Brasaria_Statics.mMapPhoneInfo
				.get("p_info_imei")));
		return map;
	}

	/**
	 * Returns the text after the last dot: "a.b.jpg" gives "jpg". A name without a dot returns
	 * whole, since lastIndexOf yields -1 and substring(0) keeps everything.
	 */
	private String getImageType(String imagename) {
		int location = imagename.lastIndexOf(".");
		String ret = imagename.substring(location + 1);
		Logs.i("info", "getImageType =" + ret);
		return ret;
	}

	/**
	 * Chunk size for both the gzip loop and the upload copy loop.
	 */
	public static final int BUFFER = 1024;

	/**
	 * Appended to the temporary gzip file name by getImageZipPath.
	 */
	public static final String EXT = ".gz";

	/**
	 * Sends one multipart/form-data POST. The params travel in the query string as jsonStr; the
	 * body holds only the gzipped image. Every path, including exceptions, reports once to callBack
	 * when it is not null.
	 */
	private static void postImageFile(Map<String, String> params, String fileName,
			File file, String httpUrl, Brasaria_OpServiceCallBack callBack) {
		// The body is framed as "--itcast", the part headers, a blank line, the gzip bytes, then
		// "\r\n--itcast--\r\n".
		final String BOUNDARY = "itcast";
		final String PREFIX = "--";
		final String LINEND = "\r\n";
		final String MULTIPART_FROM_DATA = "multipart/form-data";
		final String CHARSET = "UTF-8";
		String imagezippath = "";
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			JSONObject jStr = new JSONObject();
			// Key order in jsonStr follows HashMap iteration, not insertion order.
			for (Map.Entry<String, String> entry : params.entrySet()) {
				jStr.put(entry.getKey(), entry.getValue());
			}
			String str = httpUrl + "?jsonStr=" + jStr.toString();
			Logs.i("info", "postImageFile url  == " + str);
			URL url = new URL(str);
			conn = (HttpURLConnection) url.openConnection();
			// Waits up to 30 seconds for response data.
			conn.setReadTimeout(30000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Charset", CHARSET);
			conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA
					+ ";boundary=" + BOUNDARY);
			// All request headers must be set here, before getOutputStream below opens the
			// connection for writing.
			HashMap<String, String> mapheader = getHeader();
			if (mapheader != null && mapheader.size() > 0) {
				Iterator<String> iterator = mapheader.keySet().iterator();
				while (iterator.hasNext()) {
					String key = iterator.next();
					conn.setRequestProperty(key, mapheader.get(key));
				}
			}

			DataOutputStream outStream = new DataOutputStream(
					conn.getOutputStream());
			StringBuilder sb1 = new StringBuilder();
			sb1.append(PREFIX);
			sb1.append(BOUNDARY);
			sb1.append(LINEND);
			sb1.append("Content-Disposition: form-data; name=\"uploadFile\"; filename=\""
					+ fileName + "\"" + LINEND);
			sb1.append("Content-Type: application/octet-stream; charset="
					+ CHARSET + LINEND);
			sb1.append(LINEND);
			outStream.write(sb1.toString().getBytes());

			// The gzip file must exist before it is streamed, so compressFile writes it completely
			// first.
			imagezippath = getImageZipPath(file, fileName);
			compressFile(file, imagezippath);
			is = new FileInputStream(imagezippath);
			Logs.i("info", "postImageFile getResponseCode InputStream len ="
					+ is.available());
			byte[] buffer = new byte[BUFFER];
			int len = 0;
			while ((len = is.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
			// The temporary file is removed as soon as its bytes are in the body, before the
			// response is read.
			is.close();
			File f = new File(imagezippath);
			if (f.exists()) {
				f.delete();
			}
			outStream.write(LINEND.getBytes());
			byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINEND).getBytes();
			outStream.write(end_data);
			outStream.flush();
			Logs.i("info", "postImageFile getResponseCode");
			// getResponseCode completes the request. For error statuses, getInputStream throws,
			// which lands in the catch block and reports Brasaria_Fail(null).
			int res = conn.getResponseCode();
			Logs.i("info", "postImageFile code  == " + res);
			boolean isok = false;
			InputStream in = conn.getInputStream();
			if (res == HttpURLConnection.HTTP_OK) {
				int ch;
				StringBuilder sb2 = new StringBuilder();
				// Builds the reply one byte per char.
				while ((ch = in.read()) != -1) {
					sb2.append((char) ch);
				}
				Logs.i("info", "postImageFile respon =" + sb2.toString());
				String result = sb2.toString();

				if (result != null) {
					Logs.i("info", "postImageFile res=" + result);
					jStr = new JSONObject(result);
					if (jStr.get("status") != null
							&& jStr.get("status").equals("0")) {
						isok = true;
					} else if (jStr.get("status") != null
							&& jStr.get("status").equals("1")) {
						isok = false;
					} else {
						isok = false;
					}
				}
				// Setting callBack to null after reporting keeps the catch block from reporting a
				// second time if a close call below throws.
				if (isok == false) {
					if (callBack != null) {
						callBack.Brasaria_Fail(null);
						callBack = null;
					}
				} else {
					if (callBack != null) {
						callBack.Brasaria_Success(jStr);
						callBack = null;
					}
				}
			} else {
				if (callBack != null) {
					callBack.Brasaria_Fail(null);
					callBack = null;
				}
			}
			in.close();
			outStream.close();
			conn.disconnect();
		} catch (Exception e) {
			Logs.i("info", "postImageFile e  == " + e);
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e1) {
			}
			if (conn != null) {
				conn.disconnect();
			}
			File f = new File(imagezippath);
			if (f.exists()) {
				f.delete();
			}
			if (callBack != null) {
				callBack.Brasaria_Fail(null);
				callBack = null;
			}
		}
	}

	/**
	 * Null and "" both map to "0", so no header value is ever empty.
	 */
	private static String getHeaderValue(String value) {
		return TextUtils.isEmpty(value) ? "0" : value;
	}

	/**
	 * Gzips the downsampled JPEG from getImageInputStream, not the original file bytes. A failure,
	 * such as an unwritable path, propagates to postImageFile's catch.
	 */
	private static void compressFile(File file, String imagezippath)
			throws Exception {
		InputStream inis = getImageInputStream(file.getPath());
		FileOutputStream fos = new FileOutputStream(imagezippath);
		GZIPOutputStream gos = new GZIPOutputStream(fos);
		byte[] data = new byte[BUFFER];
		int count = 0;
		while ((count = inis.read(data, 0, BUFFER)) != -1) {
			gos.write(data, 0, count);
		}
		gos.flush();
		gos.close();
		fos.flush();
		fos.close();
	}

	/**
	 * The first decode reads only outWidth and outHeight without allocating pixels. The second
	 * decodes with the computed sample size, and the result is recompressed as JPEG at quality 40
	 * in memory. An undecodable file makes bm null and throws at compress.
	 */
	private static InputStream getImageInputStream(String filepath)
			throws Exception {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filepath, options);
		int reqWidth = 320;
		int reqHeight = 480;
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);
		options.inJustDecodeBounds = false;
		Bitmap bm = BitmapFactory.decodeFile(filepath, options);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 40, baos);
		return new ByteArrayInputStream(baos.toByteArray());
	}

	/**
	 * Uses the smaller of the two rounded ratios so neither side shrinks far below the 320x480
	 * target. Example: 1280x1920 gives round(1280/320)=4 and round(1920/480)=4, so 4. For
	 * 1000x500, the height ratio round(500/480)=1 beats the width ratio 3, so the image keeps full
	 * size. Images within both limits, or whose bounds could not be read, get 1.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float) height
					/ reqHeight);
			final int widthRatio = Math.round((float) width / reqWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	/**
	 * Relative to the SD card root from GetSDCardPath.
	 */
	public static final String ImagePath = "/DCIM/data/o_our/tempImage/";

	/**
	 * Example: the SD root plus ImagePath plus "12_3_1.jpg.gz". A null SD path returns "", which
	 * makes compressFile's FileOutputStream throw, so that image reports failure.
	 */
	private static String getImageZipPath(File file, String fileName) {
		String ret = "";
		String SDCardPath = Brasaria_Statics.GetSDCardPath();
		if (SDCardPath == null) {
		} else {
			try {
				String DataFilePath = SDCardPath + ImagePath;
				File f = new File(DataFilePath);
				if (!f.exists()) {
					Logs.i("info", "create DataFilePath");
					// The mkdirs result is not checked; a missing directory surfaces later when
					// compressFile opens the file.
					f.mkdirs();
				}
				ret = DataFilePath + fileName + EXT;
			} catch (Exception e) {
				Logs.i("info", "SaveDataToSD is err,e == " + e);
				// Falls back to a ".gz" file beside the original image.
				ret = file.getPath() + EXT;
			}
		}
		return ret;
	}
}
