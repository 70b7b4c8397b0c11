/*
 * Shows a five-level rating grid for question mQId and posts the chosen level. The grid's labels
 * come from the string resources named in imagesName. The adapter's selected position and
 * mValuateStarsLevel both start at the top level and change together on each tap. A submit that
 * succeeds or fails always dismisses this dialog, hides the reply dialog and reloads mReloadUrl.
 */
package brasaria.android.opservice;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.callback.Brasaria_OpServiceCallBack;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.logs.Logs;

public class Brasaria_OpService_Question_Reply_Evaluate extends Dialog implements View.OnClickListener {
	private final static String Log_Tag = "Reply_Evaluate ==>";
	private Context mContext;
	private Button mSubmit_btn;
	private GridView mGridView;

	private List<String> mEvaluateList = new ArrayList<String>();
	private Brasaria_OpService_Question_Reply_Evaluate_Adapter mEvaluateAdapter;

	/**
	 * 1-based level sent to the server; it starts at 5 to match the adapter's default selection of
	 * position 4.
	 */
	private int mValuateStarsLevel = 5;
	private String mQId;
	private String mReloadUrl;

	private TextView mEvaluateContent;

	/**
	 * String resource names, one per level; position i gives the label for level i+1.
	 */
	private String[] imagesName = { "brasaria_service_evaluate_level_1",
			"brasaria_service_evaluate_level_2",
			"brasaria_service_evaluate_level_3",
			"brasaria_service_evaluate_level_4",
			"brasaria_service_evaluate_level_5", };

	public Brasaria_OpService_Question_Reply_Evaluate(Context context, int theme, String qid, String reloadUrl) {
		super(context, theme);
		mQId = qid;
		mContext = context;
		mReloadUrl = reloadUrl;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logs.i("info", Log_Tag + "onCreate");
		setContentView(Brasaria_GetResId.GetId(mContext, "brasaria_service_reply_evaluate", "layout"));
		this.setCanceledOnTouchOutside(true);
		mEvaluateContent = (TextView) findViewById(Brasaria_GetResId.GetId(mContext,
				"brasaria_service_evaluate_content_text", "id"));
		mSubmit_btn = (Button) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_service_evaluate_submit_btn", "id"));
		mGridView = (GridView) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_service_evaluate_gridview", "id"));

		mEvaluateAdapter = new Brasaria_OpService_Question_Reply_Evaluate_Adapter(mContext);
		mGridView.setAdapter(mEvaluateAdapter);
		int k = imagesName.length;
		if (k > 0) {
			for (int i = 0; i < k; i++) {
				mEvaluateList.add(Brasaria_GetResId.GetString(mContext, imagesName[i]));
			}
			// Selects position 4, the last of the five levels, as the default, which agrees with
			// mValuateStarsLevel starting at 5.
			mEvaluateAdapter.refreshData(mEvaluateList, 4);
		}
		// gridView 默认五颗星星选定
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap moves the adapter's selection and redraws the grid, and the label and
				// level follow it. For example, position 2 shows the third label and sets level 3.
				mEvaluateAdapter.setSelectItem(position);
				mEvaluateAdapter.notifyDataSetChanged();
				mEvaluateContent.setText(Brasaria_GetResId.GetString(mContext, imagesName[position]));
				mValuateStarsLevel = position + 1;
				Logs.i("info", "in listener position=" + position + " id=" + id);
			}

		});

		mSubmit_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The submit button is the only view registered with this listener, so any click posts the
		// current level as a string, for example "5".
		Brasaria_OpService_Net.getInstance(Brasaria_Entry_Model.mActivity).submitQuestionEvaluate(mQId,
				Integer.toString(mValuateStarsLevel), new Brasaria_OpServiceCallBack() {

					@Override
					public void Brasaria_Success(JSONObject jsonObject) {
						Logs.i("info", "submitQuestionEvaluate Success");
						closeQuestionDialog();
					}

					@Override
					public void Brasaria_Fail(JSONObject jsonObject) {
						Logs.i("info", "submitQuestionEvaluate fail");
						if (jsonObject != null) {
							try {
								String reset = jsonObject.getString("reset");
								if (reset != null) {
									Brasaria_Toast.makeText(
											mContext,
											String.format(
													Brasaria_GetResId.GetString(
															Brasaria_Entry_Model.mActivity,
															"brasaria_service_netlink_error_message"), reset),
											Toast.LENGTH_SHORT);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						// Failure ends the same way as success, so the user is never left in the
						// dialog after a submit.
						closeQuestionDialog();
					}
				});
		showLoading();
	}

	/**
	 * Closes the loading indicator and this dialog, then hides the parent reply dialog and reloads
	 * the page.
	 */
	private void closeQuestionDialog() {
		CloseLoading();
		dismiss();
		Brasaria_OpService_Entry.getInstance().hideReplyDialog();
		Brasaria_OpService_Entry.getInstance().reloadWebView(mReloadUrl);
	}

	private void showLoading() {
		Brasaria_Loading.show_Loading(mContext, Brasaria_GetResId.GetString(mContext, "brasaria_tip_loading"), false);
	}

	private void CloseLoading() {
		Brasaria_Loading.stop_Loading();
	}
}
