/*
 * Hosts the Cocos2d-x game on Android and connects its native code to a payment SDK, QQ login,
 * WeChat sharing and a few device queries. onCreate stores the activity in a static field that
 * native code reads through getJniInstace(), initializes the SDK, and tells native code whether to
 * play music. The lifecycle overrides call the superclass first and then pass the same event to
 * the SDK. Native code starts login, sharing and payment through the package-private methods, and
 * the results come back as strings through the static native methods loginResult and payResult.
 * Login results travel through the m_CallBack Handler, whose message codes QQLogin produces.
 */
package com.torsavio.runner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;

import brasaria.android.callback.Brasaria_CallBackListener;
import brasaria.android.callback.Brasaria_PaymentCallBack;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.tools.android.logs.Logs;

/**
 * Cocos2d-x host activity that bridges the native game to the Brasaria payment SDK, QQ login and
 * WeChat sharing. Native code reaches it through getJniInstace().
 */
public class AppActivity extends Cocos2dxActivity {

	public Context context;
	
	/**
	 * Set in onCreate and never cleared, so getJniInstace() returns null before then; getImsi and
	 * getImei also fetch system services through it and need onCreate to have run.
	 */
	public static Activity jniInstance = null;
	
	/**
	 * Set by moreGame before the browser chooser opens, so the next onResume skips resumeMusic;
	 * onResume sets it back to false on both paths.
	 */
	public static Boolean isFromWb = false;
	
	private static final String gameVer = "1.0.0"; //游戏渠道版本号 
	
	static {
		// Runs once when the class is initialized, so the native library is loaded before any
		// native method below can be called.
		System.loadLibrary("cocos2dcpp");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// getJniInstace() hands this field to native code, so it is assigned before the SDK and
		// music calls that follow.
		jniInstance = this;
		context = this;
		
		//设置常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		//是否开启日志Log开关
		Brasaria_Entry.getInstance(this).SetLogs(false);
		//初始化
		String gameChnl = "2";  //游戏渠道区分
		// The channel string and version go to SDK init with an empty third argument. Only
		// Brasaria_ExitGame acts: finishing the activity leads to onDestroy, which kills the
		// process.
		Brasaria_Entry.getInstance(this).Brasaria_Init(gameChnl, gameVer, "", new Brasaria_CallBackListener() {
				
			@Override
			public void Brasaria_SwitchingAccount(boolean arg0, String arg1, String arg2) {
				
			}
			
			@Override
			public void Brasaria_LogoutSuccess() {
			}
			
			@Override
			public void Brasaria_LogoutFail(int arg0) {
				
			}
			
			@Override
			public void Brasaria_LoginSuccess(String arg0, String arg1) {
				
			}
			
			@Override
			public void Brasaria_LoginFail(int arg0) {
				
			}
			
			@Override
			public void Brasaria_InitSuccess() {
				
			}
			
			@Override
			public void Brasaria_InitFail(int arg0) {
				
			}
			@Override
			public void Brasaria_ExitGame() {
				finish();
			}
		});
		// The SDK's music preference is read once at startup and passed to native code as an open
		// or close call; the empty string carries no data.
		boolean openmusic = Brasaria_Entry.getInstance(this).Brasaria_EnableMusic();
		//游戏需自己实现逻辑,是否播放游戏背景音效
		if(openmusic){
			 openMusic("");
		}else{
			 closeMusic("");
		}
	}
	// cocos pause的时候，一起pause手游sdk
	@Override
	protected void onPause() {
		super.onPause();
		Brasaria_Entry.getInstance(this).Brasaria_onPause();
		// The model string is only logged and then dropped.
		getPhoneModel();
	}
	// cocos restart的时候，一起restart手游sdk
	@Override
	protected void onRestart() {
		super.onRestart();
		Brasaria_Entry.getInstance(this).Brasaria_onRestart();
	}
	// cocos resume的时候，一起resume手游sdk
	@Override
	protected void onResume() {
		super.onResume();
		// Native pauseGame runs on every resume, before the SDK resumes and before music may
		// restart.
		pauseGame("");
		
		Brasaria_Entry.getInstance(this).Brasaria_onResume();
		// Music restarts unless this resume is the return from the chooser that moreGame opened.
		if(!isFromWb){
			resumeMusic("");
		}
		isFromWb = false;
	}
	@Override
	protected void onStart() {
		super.onStart();
		Brasaria_Entry.getInstance(this).Brasaria_onStart();
	}

	// cocos destroy的时候，一起destroy手游sdk
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Brasaria_Entry.getInstance(this).Brasaria_onDestroy();
		// The whole process ends after the SDK is torn down, so static fields such as jniInstance
		// and the QQLogin and SharetoWeixin singletons start fresh on the next launch.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Brasaria_Entry.getInstance(this).Brasaria_onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Brasaria_Entry.getInstance(this).Brasaria_onActivityResult(requestCode, resultCode, data);
	}

	// 屏幕旋转的时候通知手游sdk
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Logs.i("info", "onConfigurationChanged");
		Brasaria_Entry.getInstance(this).Brasaria_onConfigurationChanged(newConfig);
		}
	
	/**
	 * Returns the last activity that ran onCreate, typed as Object, for native code to call the
	 * instance methods below on.
	 */
	public static Object getJniInstace()
	{
		return jniInstance;
	}
	
	//添加登陆和注销的回调函数
	private static native void loginResult(final String result);
	private static native void pauseGame(final String result);
	private static native void resumeMusic(final String result);
	//library.so中c++代码调用：支付结果回调
	static native void payResult(final String result);
	
	//音乐声音开关
	static native void openMusic(final String result);
	static native void closeMusic(final String result);
	
	/**
	 * Runs on the calling thread and returns an empty string at once; the outcome arrives later
	 * through m_CallBack, which calls loginResult.
	 */
	String doLogin(){
		QQLogin.getInstance(this, m_CallBack).doLogin();
		return "";
	}
	
	/**
	 * The share is posted to the UI thread because it shows Toasts and starts WeChat; the empty
	 * string is returned before the share has run.
	 */
	String doShare(){
		runOnUiThread(new Runnable() {
			public void run() {
				SharetoWeixin.getInstance(AppActivity.this, m_CallBack).doShare();
			}
		});
		return "";
	}
	
	/**
	 * Numbers are sent as decimal strings with a fixed "1" and a fixed extension string between
	 * them; for example, payId 7, priceCent 600 and num 2 become "7", "600", "1", payName, "2".
	 * Native code receives "success" only from Brasaria_PaymentSuccess, and "failed" from both
	 * other callbacks.
	 */
	void payMoneyAsyn(final int payId, final int priceCent, final int num,
					final String payName, final String payDetail, final String PayCode) {
		Brasaria_Entry.getInstance(this).Brasaria_Pay_Console(payId+"", priceCent+"", "1", payName, num+"", payDetail, "测试-游戏自定义扩展参数", new Brasaria_PaymentCallBack() {
			
			@Override
			public void Brasaria_PaymentSuccess(int status, String out_trade_no, String desc) {
				
				payResult("success");
			}
			
			@Override
			public void Brasaria_PaymentFail(int status, String out_trade_no, String desc) {
				payResult("failed");
			}

			@Override
			public void Brasaria_OrderSuccess(int status, String out_trade_no, String desc) {
				payResult("failed");
			}
		});
	}
	
	void doVibrate(int durationTime)
	{
		// durationTime is in milliseconds and is widened to long for Vibrator.vibrate.
		Vibrator vib = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);  
		vib.vibrate(durationTime);
	}
	
	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// TestCpp should create stencil buffer
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

		return glSurfaceView;
	}
	
	/**
	 * Built during activity construction on the main thread, so the no-argument Handler binds to
	 * the main Looper and handleMessage runs there. Codes: -1 sends "cancel", -2 and any unknown
	 * code send "error", 1 sends nothing, and 0 carries a JSONObject that is rebuilt as JSON with
	 * openId, url and nickName.
	 */
	Handler m_CallBack = new Handler()
	{	
		@Override	
		public void handleMessage(Message mag) {
			
			switch(mag.what)
			{
			case -1:
				loginResult("cancel");
				break;
			case -2:
				loginResult("error");
				break;
			case 0:
				JSONObject loginInfo = (JSONObject)mag.obj;
				// A code-0 message without nickName sends no loginResult; a missing url or openId
				// throws inside the try, which is printed, and also sends nothing.
				if(loginInfo.has("nickName")){
					try {
						String nickName = loginInfo.getString("nickName");
						String url = loginInfo.getString("url");
						String openId = loginInfo.getString("openId");
						Log.i("mars",nickName + openId + url);
						JSONObject jsonMessage = new JSONObject();
						jsonMessage.put("openId", openId);
						jsonMessage.put("url", url);
						jsonMessage.put("nickName", nickName);
						loginResult(jsonMessage.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
				case 1:
					break;
				default:
					loginResult("error");
					break;
			}
		}
};
	
	//android util
	public String getImsi() {
            // Uses jniInstance rather than this, so onCreate must have run; a fixed suffix is
            // appended to the subscriber ID.
            TelephonyManager tm = (TelephonyManager) jniInstance.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm.getSubscriberId() + "100899";
            if (TextUtils.isEmpty(imsi)) {
                imsi = "null";
            }
            return imsi;
    }
	public String getUUID() {
         // A new random UUID on each call with the hyphens removed, leaving 32 hex characters.
         return UUID.randomUUID().toString().replace("-", "");
     }
	public String getImei() {
         TelephonyManager tm = (TelephonyManager) jniInstance.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            // A null or empty device ID becomes the literal string "null".
            if (TextUtils.isEmpty(imei)) {
                 imei = "null";
            }
            return imei;
    }
    public String getPhoneModel() {
        String phoneModel = Build.MODEL;
        Log.i("mars", "phone model == " + phoneModel);
        return phoneModel;
    }
	public void exitGame(){
		// The SDK handles the exit; if it calls Brasaria_ExitGame back, the listener from onCreate
		// finishes the activity.
		Brasaria_Entry.getInstance(this).Brasaria_ExitGame(true);
	}
	
	public void moreGame(){
		// Set before the Runnable runs, so the onResume after the chooser closes leaves music
		// alone.
		AppActivity.isFromWb = true;
		this.runOnGLThread(new Runnable() {
			public void run() {
            	try{
            		String url = "http://g.10086.cn";
            		if(isNeedMoreGame() == "1"){
            			url = "http://g.10086.cn";
        			}else if(isNeedMoreGame() == "2"){
        				url = "http://g.10010.cn";
        			}else if(isNeedMoreGame() == "3"){
        				url = "http://play.cn";
        			}
            		
            		// A chooser with no title wraps the view intent so the user picks the app that
            		// opens the page; any exception, such as no app to handle it, is printed and
            		// dropped.
            		Intent it = new Intent(Intent.ACTION_VIEW);
            		it.setData(Uri.parse(url));
            		it = Intent.createChooser(it, null);
            		startActivity(it);
            	}
            	catch(Exception e){
            		e.printStackTrace();
            	}
			}
		});
	}

	public String isNeedMoreGame(){
		// A fixed code that moreGame maps to the page it opens.
		return "3";
	}
}
