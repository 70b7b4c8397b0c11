/*
 * Runs the service-question flow as a lazily created singleton whose dialog and web view fields
 * are shared state. EnterServiceQuestion must run first: it resets the submit and reply
 * references, recomputes initUrl, and either shows a login dialog or creates the web view and
 * loads the SERVICE_Init address. The question methods open dialogs, the hide methods dismiss them
 * and drop the references, and reloadWebView and hideWebview act on the web view from that first
 * call.
 */
package brasaria.android.opservice;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Loading;
import brasaria.tools.android.logs.Logs;

public class Brasaria_OpService_Entry {
	private Brasaria_OpService_Question_Submit mSubmitQuestion = null;
	private Brasaria_OpService_Question_Reply  mReplyQuestion = null;
	private Brasaria_OpService_Question_Reply_Add  mAddQuestion = null;
	private Brasaria_OpService_Webview mWebView;
	private static Brasaria_OpService_Entry  mBrasaria_Service_Entry = null;
	private Brasaria_OpService_Entry(){}
	private  String  initUrl;
	/**
	 * Created on first call; every caller afterwards shares the same dialog and web view fields.
	 */
	public static Brasaria_OpService_Entry getInstance()
	{
		if(mBrasaria_Service_Entry == null)
			mBrasaria_Service_Entry = new Brasaria_OpService_Entry();
		return mBrasaria_Service_Entry;
	}
	
	public void EnterServiceQuestion(){
		//show dialog
		this.mSubmitQuestion = null;
		this.mReplyQuestion = null;
		setInitUrl();
		// Without a user ID only the login dialog is shown, and mWebView keeps whatever value it
		// had before.
		if(Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().userInfo.getUserID())){
			new Brasaria_OpService_Login_Dialog(Brasaria_Entry_Model.mActivity,
						Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity, "brasaria_service_question_style", "style")).show();
		}else{
			mWebView = new  Brasaria_OpService_Webview(Brasaria_Entry_Model.mActivity, 
					Brasaria_GetResId.GetId(Brasaria_Entry_Model.mActivity, "brasaria_service_webview_style", "style"));
			// The URL is set and loaded inside the UI-thread runnable; any exception there is
			// printed and the loading indicator is stopped.
			Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable(){
				
				@Override
				public void run() {
					try{
						Brasaria_OpService_Net.getInstance(Brasaria_Entry_Model.mActivity).setServiceHttpUrl(Brasaria_OpService_Net.SERVICE_Init);
						mWebView.show_webview(Brasaria_OpService_Net.getInstance(Brasaria_Entry_Model.mActivity).getServiceHttpUrl());
					}catch(Exception e){
						e.printStackTrace();
						Brasaria_Loading.stop_Loading();
					}
				}
			});
		}
	}
	/** 提交提问*/
	public void SubmitQuestion(Context context,String reloadUrl)
	{
		// Repeat calls do nothing while a reference exists; it is cleared only by hideSubmitDialog
		// while the dialog is showing, or by EnterServiceQuestion.
		if(mSubmitQuestion == null){
			mSubmitQuestion = new Brasaria_OpService_Question_Submit(
					context, Brasaria_GetResId.GetId(context,"brasaria_service_question_style","style")
					,reloadUrl);
			mSubmitQuestion.show();
		}
	}
	/** 回复问题**/
	public void ReplayQuestion(Context context,String qid,int qStatus,String reloadUrl)
	{
		if(mReplyQuestion == null){
			mReplyQuestion = new Brasaria_OpService_Question_Reply(context, 
					Brasaria_GetResId.GetId(context,"brasaria_service_question_style", "style"), qid, qStatus,reloadUrl);
			mReplyQuestion.show();
		}
	}
	/** 追加问题*/
	public void AddQuestion(Context context,String qid,
			String reloadUrl)
	{
		// Unlike submit and reply there is no null check: each call creates and shows a new dialog
		// and replaces the stored reference.
		mAddQuestion = new Brasaria_OpService_Question_Reply_Add(
				context, Brasaria_GetResId.GetId(context,"brasaria_service_question_style","style"),
				qid, reloadUrl);
		mAddQuestion.show();
	}

	/**
 	 *隐藏提交提问对话框  
 	 * 
 	 */
 	public void hideSubmitDialog(){
 		// If the dialog exists but is not showing, nothing happens and the reference stays set, so
 		// SubmitQuestion keeps ignoring calls.
 		if(mSubmitQuestion !=  null && mSubmitQuestion.isShowing()){
 			mSubmitQuestion.dismiss();
 			mSubmitQuestion = null;
 		}
 	}
 	/***
 	 * 隐藏回复问題	
 	 */
 	public void hideReplyDialog(){
 		if(mReplyQuestion !=  null && mReplyQuestion.isShowing()){
 			mReplyQuestion.dismiss();
 			mReplyQuestion = null;
 		}
 	}
 	/**
 	 *  隐藏追加问提	
 	 * 
 	 */
 	public void hideAddDialog()
 	{
 		if(mAddQuestion != null && mAddQuestion.isShowing())
 		{
 			mAddQuestion.dismiss();
 			mAddQuestion = null;
 		}
 	}
 	
 	public void reloadWebView(final String reloadUrl){
 		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable(){
			
			@Override
			public void run() {
				try{
					Logs.i("info", "reloadWebView enter");
					// mWebView is assigned only in EnterServiceQuestion's logged-in branch; before
					// that this call throws, and the catch stops the loading indicator.
					mWebView.show_webview(reloadUrl);
				}catch(Exception e){
					e.printStackTrace();
					Brasaria_Loading.stop_Loading();
				}
			}
		});
 	}
 	public void hideWebview(){
 		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable(){
			
			@Override
			public void run() {
				try{
					Logs.i("info", "hideWebview enter");
					mWebView.hide();
				}catch(Exception e){
					e.printStackTrace();
					Brasaria_Loading.stop_Loading();
				}
			}
		});
 	}
 	
 	public void serviceActivityResult(int requestCode, int resultCode, Intent data){
    	// Activity results are forwarded unchanged to the image-update singleton.
    	Brasaria_OpService_Update_Image.getInstance().serviceActivityResult(requestCode, resultCode, data);
    }
 	public  String getInitUrl() {
 		return initUrl;
	}
 	
 	private void setInitUrl(){
 		String gscUrl = Brasaria_Statics.get_cfg_value("initGscUrl");
 		if(TextUtils.isEmpty(gscUrl)){
 			initUrl = "";
 		}else{
 			Uri gscUri = Uri.parse(gscUrl);
 			String tempInitUrl = gscUri.getEncodedAuthority();
 			Logs.i("info","service tempInitUrl ="+tempInitUrl);
 			initUrl = gscUri.getScheme()+"://"+tempInitUrl+"/cbfront/sdk/";
 		}
 		
  	}
 	
}
