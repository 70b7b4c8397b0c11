/*
 * Shows a question's reply thread in a dialog: creation starts a network fetch for the question id
 * and shows a loading indicator, and only when the fetch succeeds does it inflate the layout, fill
 * a list with the returned reply objects and hide the web view. A failed fetch stops the loading
 * indicator and dismisses the dialog. The back image, the back key and cancel all run the same
 * close sequence: hide the reply dialog through the entry singleton, clear the update-image data
 * and reload the web view at the stored URL. The two buttons pass the question id and reload URL
 * on to either an add-question flow or a rating dialog.
 */
package brasaria.android.opservice;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import brasaria.android.callback.Brasaria_OpServiceCallBack;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.view.Brasaria_Loading;
import brasaria.tools.android.logs.Logs;

/**
 * All view fields stay null until initReplyList runs inside the success callback, so code that
 * touches them before the fetch returns sees null.
 */
public class Brasaria_OpService_Question_Reply extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ImageView mReply_back; 

	private Button mReply_no_btn;

	private Button mReply_yes_btn;

	private ListView mReplyListView;
	
	/**
	 * Reply objects in server order; refreshData hands this same list instance to the adapter as
	 * its backing data.
	 */
	private List<JSONObject> mReplyList = new ArrayList<JSONObject>();

	private String mQid;
	
	/**
	 * URL the web view is reloaded with on every close path; also passed to both follow-up
	 * dialogs.
	 */
	private String mReloadUrl;
	
	private Context mContext;
	
	/**
	 * Status value compared against 3 in initReplyList to decide whether the prompt and button row
	 * are shown.
	 */
	private int qStatus;
	
	private Brasaria_OpService_Question_Reply_Adapter mReplyAdapter;
	
	public Brasaria_OpService_Question_Reply(Context context, int theme,String qid,int qstatus,String reloadUrl) {
		super(context, theme);
		mQid = qid;
		mContext = context;
		qStatus = qstatus;
		mReloadUrl = reloadUrl;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Touching outside the dialog cancels it, with the same cleanup as the back image.
		setCanceledOnTouchOutside(true);
		getReplyList();
	}
	
	@Override
	public void cancel() {
		// Before the replies load mReply_back is still null, which matches the null passed here.
		onClick(mReply_back);
	}

	/**
	 * Back, menu and search are consumed on press and repeat, so the dialog's default back
	 * handling never runs. Only the release of back acts, running the close sequence, while
	 * releases of menu and search do nothing. Every other key goes to the default dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		boolean flag = true;
		if (event.getAction() == KeyEvent.ACTION_UP)
		{
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				Brasaria_OpService_Entry.getInstance().hideReplyDialog();
				Brasaria_OpService_Update_Image.getInstance().clearImageData();
				Brasaria_OpService_Entry.getInstance().reloadWebView(mReloadUrl);
				return flag;
			}
			else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
				return flag;
			}else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
				return flag;
			}
		}
		else if ((event.getAction() == KeyEvent.ACTION_DOWN)|| (event.getAction() == KeyEvent.ACTION_MULTIPLE))
		{
			if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)|| (event.getKeyCode() == KeyEvent.KEYCODE_MENU)|| (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) 
			{
				return flag;
			}
		}
		flag = super.dispatchKeyEvent(event);
		return flag;
	}

	@Override
	public void onClick(View v) {
		if (v == mReply_back) { 
			// The dialog is hidden through the entry singleton rather than dismissed directly
			// here.
			Brasaria_OpService_Entry.getInstance().hideReplyDialog();
			Brasaria_OpService_Update_Image.getInstance().clearImageData();
			Brasaria_OpService_Entry.getInstance().reloadWebView(mReloadUrl);
			
		}
		else if (v == mReply_no_btn) {
			Brasaria_OpService_Entry.getInstance().AddQuestion(Brasaria_Entry_Model.mActivity,mQid,mReloadUrl);
		}
		else if (v == mReply_yes_btn) {
			//请求评价
			new Brasaria_OpService_Question_Reply_Evaluate(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity, "brasaria_service_question_style", "style"),mQid,mReloadUrl).show();
		}
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}
	
	@SuppressWarnings("deprecation")
	private void initReplyList(){ 
		// Runs from the success callback, so the content view is only set once replies have
		// arrived; before that the dialog has no layout of its own.
		this.setContentView(Brasaria_GetResId.GetId(mContext, "brasaria_service_reply", "layout"));
		mReply_back = (ImageView) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_service_reply_back", "id"));
		View BaseView = findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_service_binding_reply", "id"));
		mReply_no_btn = (Button) BaseView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_service_reply_no_btn", "id"));
		mReply_yes_btn = (Button) BaseView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_service_reply_yes_btn", "id"));
		mReply_back.setOnClickListener(this);
		mReply_no_btn.setOnClickListener(this);
		mReply_yes_btn.setOnClickListener(this);
		// For status 3 the divider, description text and button row are set to GONE, leaving only
		// the list; the buttons still get listeners but cannot be tapped.
		if(qStatus == 3){
			ImageView spinerLine = (ImageView) BaseView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_reply_spiner_line", "id"));
	 		
	 		TextView replyDescribe = (TextView) BaseView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_reply_describe_text", "id"));
	 		
	 		LinearLayout btnLayout = (LinearLayout) BaseView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_reply_btn_layout", "id"));
 			
	 		spinerLine.setVisibility(View.GONE);

	 		replyDescribe.setVisibility(View.GONE);
	 		
	 		btnLayout.setVisibility(View.GONE);
		}

		mReplyListView = (ListView) BaseView.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_reply_spiner_listview", "id"));
		// Always-scroll transcript mode keeps the list scrolled to its last rows whenever its data
		// changes.
		mReplyListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		mReplyListView.setOnItemClickListener(this);
		mReplyAdapter = new Brasaria_OpService_Question_Reply_Adapter(mContext);
		// The web view is hidden once the reply layout is in place; each close path reloads it.
		Brasaria_OpService_Entry.getInstance().hideWebview();
	}
	
	//获取回复列表数据
    private void getReplyList() {
    	// The request is issued first and the loading indicator is started afterwards; both
    	// callbacks stop it.
    	Brasaria_OpService_Net.getInstance(Brasaria_Entry_Model.mActivity)
                .getReplyList(mQid, 
        new Brasaria_OpServiceCallBack() {

            @Override
            public void Brasaria_Success(final JSONObject response) {
            	CloseLoading();
            	initReplyList();
				 
            	try
        		{
        			// A missing key or a bad item throws into the empty catch; the layout stays
        			// shown but no adapter is set, so the list stays blank.
        			JSONArray replyArray = response.getJSONArray("repalyList");
        			
        			int size = replyArray.length();
        			
        			Logs.i("info", "question reply size ="+size);
        			
        			// An empty array also skips setting the adapter.
        			if(size > 0)
        			{
        				for (int i=0; i < size; i++) { 
        					JSONObject mJsonItem = replyArray.getJSONObject(i);
        					// Items are appended to the field list, which the adapter then reads
        					// directly rather than copying.
        					mReplyList.add(mJsonItem);
    					}
        				
        				mReplyAdapter.refreshData(mReplyList,size);
        				mReplyListView.setAdapter(mReplyAdapter);
        				mReplyListView.setSelection(130);
        			}
        		}
        		catch(Exception ex){
        		}
            }
            @Override
            public void Brasaria_Fail(final JSONObject response) {
            	CloseLoading();
            	// A failed fetch never built the layout, so the dialog is dismissed outright
            	// instead of running the close sequence.
            	Brasaria_OpService_Question_Reply.this.dismiss();//关闭当前的对话框
            }
        });
    	showLoading();
    }
    
    private void showLoading(){
		Brasaria_Loading.show_Loading(mContext, Brasaria_GetResId.GetString(mContext, "brasaria_tip_loading"), false);
    }
    
    private void CloseLoading(){
		Brasaria_Loading.stop_Loading();
    }
}
