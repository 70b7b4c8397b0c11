/*
 * Runs a dialog where the user picks a question category, describes a problem, enters a phone
 * number, attaches up to two screenshots and submits it. On creation it requests the category
 * list, fills parallel name/id lists from the reply and builds a dropdown popup. Screenshots live
 * in the shared Brasaria_OpService_Update_Image singleton, which is cleared on open and on every
 * exit. Submission validates the input, posts the question, then uploads any screenshots using the
 * ids from the reply. Every exit path hides the dialog through Brasaria_OpService_Entry and
 * reloads the web view with mReloadUrl.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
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

public class Brasaria_OpService_Question_Submit extends Dialog implements
		View.OnClickListener, Brasaria_OpService_Question_Abstract_Adapter.IOnItemSelectListener {
	private static final String Log_Tag = "Quetion_Submit ==>";
	private RelativeLayout mBackDialog;
	private RelativeLayout mQuestion_Type_Layout;
	private Button mUpdate_Image_btn;
	private Button mSubmit_Question_btn;

	private ImageView mUpImageIcon1;
	private ImageView mUpImageIcon2;
	private ImageView mDelImageView1;
	private ImageView mDelImageView2;

	private LinearLayout mUpImageLayout1;
	private LinearLayout mUpImageLayout2;
	private TextView mQuestionTypeView;
	private EditText mDescribeText;
	private EditText mPhoneText;

	/**
	 * Parallel to categoryIdList: the same index holds the display name here and the category id
	 * there, both appended in reply order by showSpinWindow.
	 */
	private List<String> nameList = new ArrayList<String>();
	private List<String> categoryIdList = new ArrayList<String>();
	private Brasaria_OpService_Question_PopWindow mSpinerPopWindow;
	/**
	 * Holds the category id sent on submit, not the name; it stays null until a category list with
	 * at least one entry has been parsed.
	 */
	private String mQuestionType;
	/**
	 * Base64 of the description text, built in submitQuestionQuest before validation.
	 */
	private String mQuestionDescribe;
	private String mPhone;
	private Context mContext;

	/**
	 * These three ids come from the submit reply and are passed to the image upload; when any key
	 * is missing, all three become empty strings.
	 */
	private String mQId;
	private String mChildId;
	private String mIndex;
	/**
	 * Passed to reloadWebView on every way out of the dialog.
	 */
	private String mReloadUrl;

	/**
	 * The context is kept for resource lookups by name, toasts, the loading indicator and the
	 * network singleton.
	 */
	public Brasaria_OpService_Question_Submit(Context context,
			int theme, String reloadUrl) {
		super(context, theme);
		mContext = context;
		mReloadUrl = reloadUrl;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logs.i("info", Log_Tag + "onCreate");
		setContentView(Brasaria_GetResId.GetId(mContext,
				"brasaria_service_question", "layout"));
		// Touching outside the dialog cancels it, with the same cleanup as the back button.
		setCanceledOnTouchOutside(true);
		mBackDialog = (RelativeLayout) findViewById(Brasaria_GetResId.GetId(
				mContext, "brasaria_service_question_back", "id"));

		// Most widgets are looked up inside this container, while the two edit texts are looked up
		// on the whole dialog.
		View BaseView = findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_service_binding_question", "id"));

		mQuestion_Type_Layout = (RelativeLayout) BaseView
				.findViewById(Brasaria_GetResId.GetId(mContext,
						"brasaria_question_type_layout", "id"));
		mUpdate_Image_btn = (Button) BaseView.findViewById(Brasaria_GetResId
				.GetId(mContext, "brasaria_question_up_screenshot_btn", "id"));
		mSubmit_Question_btn = (Button) BaseView.findViewById(Brasaria_GetResId
				.GetId(mContext, "brasaria_question_submit_btn", "id"));
		mQuestionTypeView = (TextView) BaseView.findViewById(Brasaria_GetResId
				.GetId(mContext, "brasaria_question_type_text", "id"));

		mUpImageLayout1 = (LinearLayout) BaseView.findViewById(Brasaria_GetResId
				.GetId(mContext, "brasaria_question_upimage_layout1", "id"));
		mUpImageLayout2 = (LinearLayout) BaseView.findViewById(Brasaria_GetResId
				.GetId(mContext, "brasaria_question_upimage_layout2", "id"));
		mUpImageIcon1 = (ImageView) BaseView.findViewById(Brasaria_GetResId
				.GetId(mContext, "brasaria_question_image1_icon", "id"));
		mUpImageIcon2 = (ImageView) BaseView.findViewById(Brasaria_GetResId
				.GetId(mContext, "brasaria_question_image2_icon", "id"));
		mDelImageView1 = (ImageView) BaseView.findViewById(Brasaria_GetResId
				.GetId(mContext, "brasaria_question_del_image1_title", "id"));
		mDelImageView2 = (ImageView) BaseView.findViewById(Brasaria_GetResId
				.GetId(mContext, "brasaria_question_del_image2_title", "id"));
		
		mDescribeText = (EditText) findViewById(Brasaria_GetResId
				.GetId(mContext, "brasaria_question_describe_edittext", "id"));
		mPhoneText =  (EditText) findViewById(Brasaria_GetResId
				.GetId(mContext, "brasaria_question_phone_edittext", "id"));

		// The category request starts before any listener is attached; the dropdown stays unusable
		// until its reply has been parsed.
		getQuestionList();
		// The image singleton outlives this dialog, so leftovers from an earlier session are
		// dropped; otherwise the image count that chooses slots and imageNum would include them.
		Brasaria_OpService_Update_Image.getInstance().clearImageData();
		// 添加监听
		mBackDialog.setOnClickListener(this);
		mQuestion_Type_Layout.setOnClickListener(this);
		mUpdate_Image_btn.setOnClickListener(this);
		mSubmit_Question_btn.setOnClickListener(this);
		mDelImageView1.setOnClickListener(this);
		mDelImageView2.setOnClickListener(this);
		mUpImageIcon1.setOnClickListener(this);
		mUpImageIcon2.setOnClickListener(this);
		// The web view stays hidden while the dialog is up; each exit path brings it back with
		// reloadWebView.
		Brasaria_OpService_Entry.getInstance().hideWebview();
	}

	/**
	 * Does not call the default cancel: dismissal goes through the entry singleton's
	 * hideSubmitDialog, together with clearing images and reloading the web view.
	 */
	@Override
	public void cancel() {
		onClick(mBackDialog);
	}

	/**
	 * Back is swallowed on key down and acted on at key up, with the same three steps as the back
	 * view, so one press triggers the exit once. Menu and search are consumed in both phases;
	 * every other key goes to the default handling.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean bResult = true;
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				Brasaria_OpService_Entry.getInstance().hideSubmitDialog();
				Brasaria_OpService_Update_Image.getInstance().clearImageData();
				Brasaria_OpService_Entry.getInstance().reloadWebView(mReloadUrl);
				return bResult;
			}
			if (event.getKeyCode() == KeyEvent.KEYCODE_MENU
					|| event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
				return bResult;
			}
		}
		if (event.getAction() == KeyEvent.ACTION_DOWN
				|| event.getAction() == KeyEvent.ACTION_MULTIPLE) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
					|| event.getKeyCode() == KeyEvent.KEYCODE_MENU
					|| event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
				return bResult;
			}
		}
		bResult = super.dispatchKeyEvent(event);
		return bResult;
	}

	@Override
	public void onClick(View v) {
		if (v == mBackDialog) {
			Brasaria_OpService_Entry.getInstance().hideSubmitDialog();
			Brasaria_OpService_Update_Image.getInstance().clearImageData();
			Brasaria_OpService_Entry.getInstance().reloadWebView(mReloadUrl);
		} else if (v == mQuestion_Type_Layout) {
			// mSpinerPopWindow is only created once the whole typeList has been read, so without it
			// there is no popup to show.
			if (mSpinerPopWindow != null) {
				mSpinerPopWindow.showAsDropDown(mQuestion_Type_Layout);
			}
		} else if (v == mUpdate_Image_btn) {
			// After an upload succeeds, the new image count picks the slot: count 1 shows the
			// first slot with image index 0, and count 2 shows the second with index 1; any other
			// count leaves the view unchanged.
			Brasaria_OpService_Update_Image.getInstance().updateGameImage(
					new Brasaria_OpServiceCallBack() {
						@Override
						public void Brasaria_Success(JSONObject response) {
							int count = Brasaria_OpService_Update_Image
									.getInstance().getUpdateImageCount();
							if (count == 1) {
								mUpImageLayout1.setVisibility(View.VISIBLE);
								Brasaria_OpService_Update_Image.getInstance()
										.displayLargeImage(mUpImageIcon1, 0,
												64);
							} else if (count == 2) {
								mUpImageLayout2.setVisibility(View.VISIBLE);
								Brasaria_OpService_Update_Image.getInstance()
										.displayLargeImage(mUpImageIcon2, 1,
												64);
							}
						}

						@Override
						public void Brasaria_Fail(JSONObject response) {
							// A null failure response shows no toast.
							if (response != null) {
								Brasaria_Toast.makeText(mContext, Brasaria_GetResId
										.GetString(mContext,"brasaria_service_update_error_message"),Toast.LENGTH_SHORT);
							}
						}
					});
		} else if (v == mSubmit_Question_btn) {
			submitQuestionQuest();
		} else if (v == mDelImageView1) {
			// Removing index 0 shifts the remaining image down. With images A and B, deleting A
			// leaves [B] and count 1, so the first slot is redrawn with B and the second hidden.
			// With no image left, both slots are hidden.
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
			// With one stored image the only valid index is 0, so that is removed; otherwise the
			// second image at index 1 is removed. Either way only the second slot is hidden.
			int count = Brasaria_OpService_Update_Image.getInstance()
					.getUpdateImageCount();
			if (count == 1) {
				Brasaria_OpService_Update_Image.getInstance().delUpdateImgName(0);
			} else {
				Brasaria_OpService_Update_Image.getInstance().delUpdateImgName(1);
			}
			mUpImageLayout2.setVisibility(View.GONE);
		} else if (v == mUpImageIcon1) {
			// The large-image dialog is built on the entry model's activity rather than mContext
			// and always shows image index 0 for the first slot.
			new Brasaria_OpService_Display_Large_Image(Brasaria_Entry_Model.mActivity,
					Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity,
							"brasaria_service_question_style", "style"), 0)
							.show();
		} else if (v == mUpImageIcon2) {
			// The second slot maps to index 0 when only one image is stored, else to index 1.
			int count = Brasaria_OpService_Update_Image.getInstance()
					.getUpdateImageCount();
			if (count == 1) {
				new Brasaria_OpService_Display_Large_Image(Brasaria_Entry_Model.mActivity,
						Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity,
								 "brasaria_service_question_style", "style"),
								 0).show();
			} else {
				new Brasaria_OpService_Display_Large_Image(Brasaria_Entry_Model.mActivity,
						Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity,
							"brasaria_service_question_style", "style"),
							1).show();
			}
		}
	}

	@Override
	public void onItemClick(int pos) {
		setQuestionType(pos);
	}

	/**
	 * Validation uses the raw text, not the encoded form. A description that IsNull reports as
	 * empty, or that is under 10 characters, stops with a toast. The phone must be exactly 11
	 * characters, numeric per isNumeric and start with '1': eleven digits beginning with 1 pass,
	 * while ten digits or a leading 2 fail. Only when both checks pass is the request sent.
	 */
	private void submitQuestionQuest() {
		// 提交问题
		String tempDetail = mDescribeText.getText().toString();

		// Encoding uses the platform default charset, and line breaks are stripped so the value
		// stays on one line.
		mQuestionDescribe = new String(Base64.encodeBase64(tempDetail
				.getBytes())).replaceAll("\r|\n", "");
		Logs.i("info", Log_Tag + "mQuestionDescribe ="
				+ tempDetail.length());
		if (Brasaria_Statics.IsNull(tempDetail) || (tempDetail.length() < 10)) {
			Brasaria_Toast.makeText(
					mContext,
					Brasaria_GetResId.GetString(mContext,
							"brasaria_tip_question_describe_formaterror"),
					Toast.LENGTH_SHORT);
			return;
		} else {
			mPhone = mPhoneText.getText().toString();
			Logs.i("info", Log_Tag + "mPhone ="
					+ mPhone);
			if ((mPhone.length() != 11) || !Brasaria_Statics.isNumeric(mPhone)
					|| (mPhone.charAt(0) != '1')) {
				Brasaria_Toast.makeText(
						mContext,
						Brasaria_GetResId.GetString(mContext,
								"brasaria_tip_question_phone_formaterror"),
						Toast.LENGTH_SHORT);
				return;
			} else {
				toSubmitQuestion();
			}
		}
	}

	/**
	 * Display name and submitted id are taken from the same index of the two parallel lists.
	 */
	private void setQuestionType(int pos) {
		if (pos >= 0 && pos <= nameList.size()) {
			String value = nameList.get(pos);
			mQuestionType = categoryIdList.get(pos);
			mQuestionTypeView.setText(value);
		}
	}

	/**
	 * Each "typeList" item must carry "categoryName" and "categoryId". Any exception, such as a
	 * missing key, is only logged: the popup is then not built, though entries read before the
	 * failure stay in the lists. An empty array also leaves no popup and mQuestionType null.
	 */
	private void showSpinWindow(JSONObject response) {
		Logs.i("info", "service showSpinWindow");

		if (response != null) {
			try {
				JSONArray questionArray = response.getJSONArray("typeList");

				int size = questionArray.length();
				if (size > 0) {
					for (int i = 0; i < size; i++) {
						JSONObject mJsonItem = questionArray.getJSONObject(i);
						nameList.add(mJsonItem.getString("categoryName"));
						categoryIdList.add(mJsonItem.getString("categoryId"));
					}

					// The popup is created only after the whole list is read, which is what the
					// null check in onClick relies on.
					mSpinerPopWindow = new Brasaria_OpService_Question_PopWindow(
							mContext);
					mSpinerPopWindow.refreshData(nameList, 0);
					mSpinerPopWindow.setItemListener(this);
					// The popup is as wide as the category row, measured at the moment the reply
					// arrives.
					mSpinerPopWindow.setWidth(mQuestion_Type_Layout.getWidth());

					// The first category is preselected, so a submit without opening the dropdown
					// still sends a valid id.
					mQuestionTypeView.setText(nameList.get(0));
					mQuestionType = categoryIdList.get(0);
				}
			} catch (Exception e) {
				Logs.i("info", "service showSpinWindow e =" + e);
			}
		}
	}

	private void getQuestionList() {
		// Both callbacks close the loading indicator, which is shown once the request has been
		// handed to the network singleton.
		Brasaria_OpService_Net.getInstance(mContext).getQuestionlist(
				new Brasaria_OpServiceCallBack() {
					@Override
					public void Brasaria_Success(JSONObject response) {
						closeLoading();
						showSpinWindow(response);
					}

					@Override
					public void Brasaria_Fail(JSONObject response) {
						closeLoading();
					}
				});
		showLoading();
	}

	/**
	 * 提交问题
	 */
	private void toSubmitQuestion() {
		// The image count at submit time is sent along with the question.
		String imageNum = Integer.toString(Brasaria_OpService_Update_Image
				.getInstance().getUpdateImageCount());
		Brasaria_OpService_Net.getInstance(mContext).toSubmitQuestion(
				mQuestionType, mQuestionDescribe, mPhone, imageNum,
				new Brasaria_OpServiceCallBack() {
					@Override
					public void Brasaria_Success(JSONObject response) {
						Logs.i("info", "toSubmitQuestion success");

						try {
							mQId = response.getString("qId");
							mChildId = response.getString("childId");
							mIndex = response.getString("index");
						} catch (Exception e) {
							mQId = "";
							mChildId = "";
							mIndex = "";
						}

						// The follow-up is posted to the activity's UI thread because it closes
						// the dialog and touches views.
						Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Logs.i("info",
										"toSubmitQuestion qid =" + mQId
												+ " childId =" + mChildId
												+ " index =" + mIndex);
								int imageCount = Brasaria_OpService_Update_Image
										.getInstance().getUpdateImageCount();
								// The upload is started and the dialog is closed and the web view
								// reloaded right away, without waiting for it; the upload's
								// outcome is only logged, or shown as a toast on failure.
								if (imageCount > 0) {
									Brasaria_OpService_Net
											.getInstance(mContext)
											.toUpdateImage(
													mQId,
													mChildId,
													mIndex,
													new Brasaria_OpServiceCallBack() {
														@Override
														public void Brasaria_Success(
																JSONObject response) {
															Logs.i(
																	"info",
																	"postImageFile Brasaria_Success");
														}

														@Override
														public void Brasaria_Fail(
																JSONObject response) {
															Logs.i(
																	"info",
																	"postImageFile Brasaria_Fail");
															if (response != null) {
																try {
																	// The "reset" value is put into the network error
																	// message through String.format; a missing key
																	// throws JSONException, which is only printed.
																	String reset = response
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
									closeQuestionDialog();
									Brasaria_OpService_Entry.getInstance()
											.reloadWebView(mReloadUrl);
								} else {
									closeQuestionDialog();
									Brasaria_OpService_Entry.getInstance()
											.reloadWebView(mReloadUrl);
								}
							}
						});
						// The success toast is shown straight from the callback, independent of
						// the posted close and reload.
						Brasaria_Toast.makeText(
								mContext,
								Brasaria_GetResId
										.GetString(
												Brasaria_Entry_Model.mActivity,
												"brasaria_service_question_submit_msg"),
								Toast.LENGTH_LONG);
											
					}

					@Override
					public void Brasaria_Fail(JSONObject response) {
						Logs.i("info", "toSubmitQuestion fail");
						if (response != null) {
							try {
								String reset = response.getString("reset");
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
						closeQuestionDialog();
						Brasaria_OpService_Entry.getInstance().reloadWebView(
								mReloadUrl);
					}
				});
		// The loading indicator stays up until closeQuestionDialog runs on success or failure.
		showLoading();
	}

	/**
	 * Closes the loading indicator, hides the dialog through the entry singleton and clears stored
	 * images; reloading the web view is left to callers.
	 */
	private void closeQuestionDialog() {
		closeLoading();
		Brasaria_OpService_Entry.getInstance().hideSubmitDialog();
		Brasaria_OpService_Update_Image.getInstance().clearImageData();
	}

	/**
	 * 显示loading
	 */
	private void showLoading() {
		Brasaria_Loading.show_Loading(mContext, Brasaria_GetResId.GetString(
				mContext, "brasaria_tip_loading"), false);
	}

	/**
	 * 关闭loading
	 */
	private void closeLoading() {
		Brasaria_Loading.stop_Loading();
	}
}
