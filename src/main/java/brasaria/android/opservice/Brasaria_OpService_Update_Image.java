/*
 * Tracks up to two picked screenshots for a question. updateGameImage stores the callback and
 * opens the gallery. serviceActivityResult reads the picked image, checks that it decodes, writes
 * a copy to the cache directory and records the copy's path. The callback stays in a field between
 * those two calls, so only the latest request is answered.
 */
package brasaria.android.opservice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import brasaria.android.callback.Brasaria_OpServiceCallBack;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;

/**
 * The screenshots picked for the question being written, two at most, as copies in the app's
 * cache. The gallery's answer comes back through AppActivity.onActivityResult.
 */
public class Brasaria_OpService_Update_Image {
	/**
	 * serviceActivityResult ignores results that carry any other request code.
	 */
	public static final int REQUEST_CODE_PICK_IMAGE = 0x4F17;
	private static final int MAX_IMAGE = 2;
	private static Brasaria_OpService_Update_Image mUpdateImage = null;
	private List<String> mImageNames = new ArrayList<String>();
	private Brasaria_OpServiceCallBack mCallBack;

	private Brasaria_OpService_Update_Image() {
	}

	public static Brasaria_OpService_Update_Image getInstance() {
		if (mUpdateImage == null) {
			mUpdateImage = new Brasaria_OpService_Update_Image();
		}
		return mUpdateImage;
	}

	/** Opens the gallery; callBack hears whether a picked image was added. */
	public void updateGameImage(Brasaria_OpServiceCallBack callBack) {
		mCallBack = callBack;
		// At the limit the gallery is not opened, and callBack hears Brasaria_Fail with a reset
		// message.
		if (mImageNames.size() >= MAX_IMAGE) {
			fail("at most " + MAX_IMAGE + " screenshots");
			return;
		}
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		Brasaria_Entry_Model.mActivity.startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
	}

	public void serviceActivityResult(int requestCode, int resultCode, Intent data) {
		// Results of other requests are ignored, and so is any result that arrives before a
		// callback was stored.
		if (requestCode != REQUEST_CODE_PICK_IMAGE || mCallBack == null) {
			return;
		}
		// A cancelled pick or an empty result answers Brasaria_Fail(null), with no reset message.
		if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
			mCallBack.Brasaria_Fail(null);
			return;
		}
		try {
			Uri uri = data.getData();
			// The whole image is read into memory once and used for both the check and the copy.
			byte[] image = Brasaria_Go_Http.readAll(
					Brasaria_Entry_Model.mActivity.getContentResolver().openInputStream(uri));
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(image, 0, image.length, bounds);
			// A bounds-only decode reports a width above 0 only for data BitmapFactory can read.
			// Anything else is refused, and no copy is made.
			if (bounds.outWidth <= 0) {
				fail("not an image: " + uri);
				return;
			}
			String name = uri.getLastPathSegment();
			// The extension is taken from the last path segment when that segment has a dot after
			// its first character. "IMG_01.png" gives ".png", while "12345" or ".hidden" give
			// ".jpg".
			String type = name != null && name.lastIndexOf('.') > 0 ? name.substring(name.lastIndexOf('.')) : ".jpg";
			// The copy goes into the app's cache directory under a name built from the current
			// time in milliseconds.
			File copy = new File(Brasaria_Entry_Model.mActivity.getCacheDir(), "brasaria_image_" + System.currentTimeMillis() + type);
			FileOutputStream fos = new FileOutputStream(copy);
			fos.write(image);
			fos.close();
			// The path is recorded only after the write and close succeed; any exception before
			// this point adds nothing to the list.
			mImageNames.add(copy.getPath());
			mCallBack.Brasaria_Success(new JSONObject().put("path", copy.getPath()));
		} catch (Exception e) {
			Logs.i("info", "serviceActivityResult is error, e = " + e);
			fail(e.toString());
		}
	}

	private void fail(String reset) {
		try {
			// If building the JSON throws, the failure is still reported, with null.
			mCallBack.Brasaria_Fail(new JSONObject().put("reset", reset));
		} catch (Exception e) {
			mCallBack.Brasaria_Fail(null);
		}
	}

	public List<String> getUpdateImgName() {
		return mImageNames;
	}

	public int getUpdateImageCount() {
		return mImageNames.size();
	}

	/**
	 * Positions out of range are ignored. A removal shifts each later screenshot down one place.
	 */
	public void delUpdateImgName(int pos) {
		if (pos >= 0 && pos < mImageNames.size()) {
			mImageNames.remove(pos);
		}
	}

	/** Forgets the screenshots; their copies stay for an upload that is still running. */
	public void clearImageData() {
		mImageNames.clear();
	}

	/** Shows screenshot pos in view, scaled to about size pixels. */
	public void displayLargeImage(ImageView view, int pos, int size) {
		// A position out of range leaves the view unchanged.
		if (pos < 0 || pos >= mImageNames.size()) {
			return;
		}
		try {
			Bitmap bitmap = Brasaria_OpService_ImageLoader.decodeBitmap(
					Brasaria_Go_Http.readAll(new FileInputStream(mImageNames.get(pos))), size);
			view.setImageBitmap(bitmap);
		} catch (Exception e) {
			Logs.i("info", "displayLargeImage is error, e = " + e);
		}
	}
}
