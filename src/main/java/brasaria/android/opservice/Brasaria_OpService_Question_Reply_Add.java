/*
 * Lets the user add a reply to question mQId, with text and up to two screenshots, then posts it
 * and reloads mReloadUrl. The screenshots live in the Brasaria_OpService_Update_Image singleton.
 * This dialog clears it on create and when closed by back, the close icon or after a submit, and
 * it redraws its two preview slots from the singleton's count after each add or delete. Submitting
 * first sends the Base64 text and the image count through Brasaria_OpService_Net. Only after that
 * succeeds does it use the returned qId, childId and index to start the image upload.
 */
package brasaria.android.opservice;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.callback.Brasaria_OpServiceCallBack;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.view.Brasaria_Toast;
import org.apache.commons.codec.binary.Base64;
import brasaria.tools.android.logs.Logs;

/**
 * Dialog for adding a follow-up to an existing question: free text plus up to two screenshots,
 * which are held by the shared Brasaria_OpService_Update_Image singleton rather than by this
 * dialog.
 */
public class Brasaria_OpService_Question_Reply_Add extends Dialog implements
		View.OnClickListener {
	private final static String Log_Tag = "Question_Add ==>";
	private Context mContext;
	private ImageView mCloseDialog;
	private Button mUpdate_Image_btn;
	private Button mSubmit_Question_btn;
	private EditText mDescribeText;

	private LinearLayout mUpImageLayout1;
	private LinearLayout mUpImageLayout2;
	private ImageView mDelImageView1;
	private ImageView mDelImageView2;
	private ImageView mUpImageIcon1;
	private ImageView mUpImageIcon2;

	/**
	 * mQId identifies the question being replied to and is sent with the text; mQuestionDescribe
	 * is filled by submitAddQuestion with the Base64 form of the text.
	 */
	private String mQId;
	private String mReloadUrl;
	private String mQuestionDescribe;

	/**
	 * Identifiers from the submit response, passed to the image upload; all three become empty
	 * strings if any key is missing from the response.
	 */
	private String mReturnedQId;
	private String mChildId;
	private String mIndex;

	public Brasaria_OpService_Question_Reply_Add(Context context, int theme,
			String qid, String reloadUrl) {
		super(context, theme);
		this.mContext = context;
		mQId = qid;
		mReloadUrl = reloadUrl;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logs.i("info", Log_Tag + "onCreate");

		setContentView(Brasaria_GetResId.GetId(mContext,
				"brasaria_service_reply_add_question", "layout"));
		// Touching outside cancels through the default Dialog path, not through
		// Brasaria_OpService_Entry.hideAddDialog.
		this.setCanceledOnTouchOutside(true);

		mCloseDialog = (ImageView) findViewById(Brasaria_GetResId.GetId(
				mContext, "brasaria_service_add_question_close", "id"));
		mUpdate_Image_btn = (Button) findViewById(Brasaria_GetResId.GetId(
				mContext, "brasaria_add_question_up_screenshot_btn", "id"));
		mSubmit_Question_btn = (Button) findViewById(Brasaria_GetResId.GetId(
				mContext, "brasaria_add_question_submit_btn", "id"));
		mDescribeText = (EditText) findViewById(Brasaria_GetResId.GetId(
				mContext, "brasaria_service_add_question_edittext", "id"));

		mUpImageLayout1 = (LinearLayout) findViewById(Brasaria_GetResId.GetId(
				mContext, "brasaria_reply_upimage_layout1", "id"));
		mUpImageLayout2 = (LinearLayout) findViewById(Brasaria_GetResId.GetId(
				mContext, "brasaria_reply_upimage_layout2", "id"));

		mDelImageView1 = (ImageView) findViewById(Brasaria_GetResId.GetId(
				mContext, "brasaria_reply_del_image1_title", "id"));
		mDelImageView2 = (ImageView) findViewById(Brasaria_GetResId.GetId(
				mContext, "brasaria_reply_del_image2_title", "id"));
		mUpImageIcon1 = (ImageView) findViewById(Brasaria_GetResId.GetId(
				mContext, "brasaria_reply_image1_icon", "id"));
		mUpImageIcon2 = (ImageView) findViewById(Brasaria_GetResId.GetId(
				mContext, "brasaria_reply_image2_icon", "id"));

		mCloseDialog.setOnClickListener(this);
		mUpdate_Image_btn.setOnClickListener(this);
		mSubmit_Question_btn.setOnClickListener(this);

		mDelImageView1.setOnClickListener(this);
		mDelImageView2.setOnClickListener(this);

		mUpImageIcon1.setOnClickListener(this);
		mUpImageIcon2.setOnClickListener(this);

		// Each new dialog starts with an empty image holder, so images left from an earlier dialog
		// don't count toward the two slots or the submitted image count.
		Brasaria_OpService_Update_Image.getInstance().clearImageData();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				Brasaria_OpService_Entry.getInstance().hideAddDialog();
				Brasaria_OpService_Update_Image.getInstance().clearImageData();
				return true;
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU
					|| event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
				return true;
			}
		} else if (event.getAction() == KeyEvent.ACTION_DOWN
				|| event.getAction() == KeyEvent.ACTION_MULTIPLE) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
					|| event.getKeyCode() == KeyEvent.KEYCODE_MENU
					|| event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onClick(View v) {
		if (v == mCloseDialog) {
			Brasaria_OpService_Entry.getInstance().hideAddDialog();
			Brasaria_OpService_Update_Image.getInstance().clearImageData();
		} else if (v == mUpdate_Image_btn) {
			// On success the holder's count decides which slot shows the newest image: count 1
			// fills slot one from index 0, and count 2 fills slot two from index 1. Any other
			// count changes nothing, so the UI offers at most two previews.
			Brasaria_OpService_Update_Image.getInstance().updateGameImage(
					new Brasaria_OpServiceCallBack() {

						@Override
						public void Brasaria_Success(JSONObject jsonObject) {
							int count = Brasaria_OpService_Update_Image
									.getInstance().getUpdateImageCount();
							if (count == 1) {
								mUpImageLayout1.setVisibility(View.VISIBLE);
								Brasaria_OpService_Update_Image.getInstance()
										.displayLargeImage(mUpImageIcon1, 0,
												32);
							} else if (count == 2) {
								mUpImageLayout2.setVisibility(View.VISIBLE);
								Brasaria_OpService_Update_Image.getInstance()
										.displayLargeImage(mUpImageIcon2, 1,
												32);
							}
						}

						@Override
						public void Brasaria_Fail(JSONObject jsonObject) {
							// The error toast appears only when the failure carries a JSON object;
							// a null failure is silent.
							if (jsonObject != null) {
								Brasaria_Toast.makeText(
										mContext,
										Brasaria_GetResId
												.GetString(
														mContext,
														"brasaria_service_update_error_message"),
										Toast.LENGTH_SHORT);
							}
						}
					});
		} else if (v == mSubmit_Question_btn) {
			submitAddQuestion();
		} else if (v == mDelImageView1) {
			// Deletes index 0, then rebuilds from the new count. For example, with two images one
			// remains, so slot one is redrawn from index 0 and slot two is hidden. With no images
			// left, both slots are hidden.
			Brasaria_OpService_Update_Image.getInstance().delUpdateImgName(0);
			int count = Brasaria_OpService_Update_Image.getInstance()
					.getUpdateImageCount();
			if (count == 1) {
				mUpImageLayout1.setVisibility(View.VISIBLE);
				Brasaria_OpService_Update_Image.getInstance().displayLargeImage(
						mUpImageIcon1, 0, 64);
				mUpImageLayout2.setVisibility(View.GONE);
			} else {
				mUpImageLayout1.setVisibility(View.GONE);
				mUpImageLayout2.setVisibility(View.GONE);
			}

		} else if (v == mDelImageView2) {
			// 清空布局，图片文件
			int count = Brasaria_OpService_Update_Image.getInstance()
					.getUpdateImageCount();
			// Picks the index to delete from the count. With two images, slot two holds index 1.
			// With one image, index 0 is the only entry, so that is deleted instead. Slot two is
			// hidden either way, and slot one is left as it is.
			if (count == 1) {
				Brasaria_OpService_Update_Image.getInstance().delUpdateImgName(0);
			} else {
				Brasaria_OpService_Update_Image.getInstance().delUpdateImgName(1);
			}
			mUpImageLayout2.setVisibility(View.GONE);

		} else if (v == mUpImageIcon1) {
			// Opens the full-size viewer on the Activity rather than on this dialog's context,
			// showing image index 0.
			new Brasaria_OpService_Display_Large_Image(
					Brasaria_Entry_Model.mActivity,
					Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity,
							"brasaria_service_question_style", "style"), 0)
					.show();

		} else if (v == mUpImageIcon2) {
			int count = Brasaria_OpService_Update_Image.getInstance()
					.getUpdateImageCount();
			// With only one image stored, slot two is shown the image at index 0, so it passes 0
			// instead of 1.
			if (count == 1) {
				new Brasaria_OpService_Display_Large_Image(
						Brasaria_Entry_Model.mActivity,
						Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity,
								"brasaria_service_question_style", "style"), 0)
						.show();
			} else {
				new Brasaria_OpService_Display_Large_Image(
						Brasaria_Entry_Model.mActivity,
						Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity,
								"brasaria_service_question_style", "style"), 1)
						.show();
			}

		}
	}

	// 提交客服咨询回复
	private void submitAddQuestion() {
		String descText = mDescribeText.getText().toString();
		// The text is Base64-encoded with the platform default charset, and any CR or LF
		// characters are stripped so the value is a single line.
		mQuestionDescribe = new String(Base64.encodeBase64(descText.getBytes())).replaceAll("\r|\n", "");

		// A submit is rejected only when both the encoded text is empty by Brasaria_Statics.IsNull
		// and no image is held; either one alone is enough to send.
		if ((Brasaria_Statics.IsNull(mQuestionDescribe))
				&& (Brasaria_OpService_Update_Image.getInstance()
						.getUpdateImageCount() == 0)) {
			Brasaria_Toast.makeText(mContext, Brasaria_GetResId.GetString(
					mContext, "brasaria_service_add_formaterror"),
					Toast.LENGTH_SHORT);
		} else {
			doSubmitAddQuestion();
		}
	}

	private void doSubmitAddQuestion() {
		// The image count is sent with the text as a decimal string, for example "2".
		String imageNum = Integer.toString(Brasaria_OpService_Update_Image
				.getInstance().getUpdateImageCount());

		Brasaria_OpService_Net.getInstance(mContext).toSubmitAddQuestion(mQId,
				mQuestionDescribe, imageNum, new Brasaria_OpServiceCallBack() {

					@Override
					public void Brasaria_Success(JSONObject jsonObject) {
						Logs.i("info", "toSubmitQuestion success");
						try {
							// A missing key makes getString throw, and the catch then resets all
							// three identifiers, including any already read.
							mReturnedQId = jsonObject.getString("qId");
							mChildId = jsonObject.getString("childId");
							mIndex = jsonObject.getString("index");
						} catch (Exception e) {
							mReturnedQId = "";
							mChildId = "";
							mIndex = "";
						}
						// The follow-up work runs on the Activity's UI thread, because it closes
						// dialogs and reloads the web view.
						Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {

								Logs.i("info", "doSubmitAddQuestion qid =" + mReturnedQId+" childId ="+mChildId+" index ="+mIndex);
								// 先判断图片是否存在，存在则上传
								if (Brasaria_OpService_Update_Image.getInstance()
										.getUpdateImageCount() > 0) {
									// The upload uses the identifiers from the submit response, so
									// it can only start after the submit succeeds. Its result is
									// only logged, or shown as a toast with the server's "reset"
									// text on failure.
									Brasaria_OpService_Net
											.getInstance(mContext).toUpdateImage(
													mReturnedQId, mChildId, mIndex,
													new Brasaria_OpServiceCallBack() {

														@Override
														public void Brasaria_Success(
																JSONObject jsonObject) {
															Logs.i(
																	"info",
																	"postImageFile Brasaria_Success");

														}

														@Override
														public void Brasaria_Fail(
																JSONObject jsonObject) {
															Logs.i(
																	"info",
																	"postImageFile Brasaria_Fail");

															if (jsonObject != null) {
																try {
																	String reset = jsonObject
																			.getString("reset");
																	if (reset != null) {
																		Brasaria_Toast
																				.makeText(
																						mContext,
																						String.format(
																								Brasaria_GetResId
																										.GetString(
																												Brasaria_Entry_Model.mActivity,
																												"brasaria_service_netlink_error_message"),
																								reset),
																						Toast.LENGTH_SHORT);
																	}
																} catch (JSONException e) {
																	e.printStackTrace();
																}
															}
														}
													});
									// The dialog closes and the page reloads right after the
									// upload is started, not when it finishes.
									closeAddQuestionDialog();
									Brasaria_OpService_Entry.getInstance()
											.reloadWebView(mReloadUrl);

								} else {
									closeAddQuestionDialog();
									Brasaria_OpService_Entry.getInstance()
											.reloadWebView(mReloadUrl);
								}

							}

						});
						// The success toast is issued from the callback itself, outside the
						// UI-thread Runnable.
						Brasaria_Toast.makeText(mContext,
								Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity,
												"brasaria_service_question_submit_msg"),
								Toast.LENGTH_LONG);
					}

					@Override
					public void Brasaria_Fail(JSONObject jsonObject) {
						Logs.i("info", "toSubmitQuestion fail");
						if (jsonObject != null) {
							try {
								String reset = jsonObject.getString("reset");
								if (reset != null) {
									Brasaria_Toast
											.makeText(
													mContext,
													String.format(
															Brasaria_GetResId
																	.GetString(
																			Brasaria_Entry_Model.mActivity,
																			"brasaria_service_netlink_error_message"),
															reset),
													Toast.LENGTH_SHORT);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						closeAddQuestionDialog();
						Brasaria_OpService_Entry.getInstance()
								.reloadWebView(mReloadUrl);
					}
				});
		// The loading indicator is shown after the request is dispatched; each callback path
		// removes it through closeAddQuestionDialog.
		showLoading();
	}

	/**
	 * Stops the loading indicator, clears the stored images and asks the entry to hide both this
	 * add dialog and the reply dialog beneath it.
	 */
	private void closeAddQuestionDialog() {
		CloseLoading();
		Brasaria_OpService_Update_Image.getInstance().clearImageData();
		Brasaria_OpService_Entry.getInstance().hideAddDialog();
		Brasaria_OpService_Entry.getInstance().hideReplyDialog();
	}

	private void showLoading() {
		Brasaria_Loading.show_Loading(mContext, Brasaria_GetResId.GetString(
				mContext, "brasaria_tip_loading"), false);
	}

	private void CloseLoading() {
		Brasaria_Loading.stop_Loading();
	}

}
