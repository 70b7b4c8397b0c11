/*
 * Runs QQ login through the Tencent SDK for one Activity and reports the outcome as Messages to
 * that Activity's Handler. doLogin starts authorization; on a non-empty response loginListener
 * stores the token and openid on the static Tencent object, and updateUserInfo then fetches the
 * profile. The nickname, avatar URL and openid go out as a JSONObject in a what=0 message, while
 * cancellation and empty responses send -1 and errors or a missing nickname send -2. The instance
 * and mTencent are static, so an instance for a new Activity replaces both.
 */
package com.torsavio.runner;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QQLogin {
	
	/**
	 * Static and replaced on each construction; the static initOpenidAndToken writes to whichever
	 * object was created last.
	 */
	public static Tencent mTencent;
	private Activity m_context;
	private Handler m_loginCallBackHandler;
	private UserInfo mInfo;

	private static final String APP_ID = "YOUR_QQ_APP_ID";
	private static String m_openId = "";
	
	private static QQLogin instance=null; 
	
	private QQLogin(Activity context, Handler handler){
		m_context = context;
		m_loginCallBackHandler = handler;
		mTencent = Tencent.createInstance(APP_ID, m_context);
	}
	
	public static QQLogin getInstance(Activity context, Handler handler)
    {
        // This is not thread-safe. A call from another Activity, as after a recreation, makes a
        // new instance for that Activity and its Handler.
        if (instance == null || instance.m_context != context)
            instance = new QQLogin(context, handler);
        return instance;
    }
	
    public  void doLogin() {
    	
    	// The result reaches loginListener, where BaseUiListener turns null, empty, error and
    	// cancel outcomes into Handler messages before doComplete is reached.
    	mTencent.login(m_context, "all", loginListener);
      }
    
    /**
     * Only a non-empty response gets here; the session is stored first because updateUserInfo
     * checks isSessionValid.
     */
    IUiListener loginListener = new BaseUiListener() {
        @Override
        protected void doComplete(JSONObject values) {
            Log.i("green", "AuthorSwitch_SDK:" + SystemClock.elapsedRealtime());
            Log.i("green",values.toString());
            initOpenidAndToken(values);
            updateUserInfo();
        }
    };
    /**
     * All three values must be non-empty or the session is left unchanged; a missing key throws
     * JSONException, which is caught silently, so updateUserInfo then sees whatever session
     * existed before.
     */
    public static void initOpenidAndToken(JSONObject jsonObject) {
    	try {
    		String token = jsonObject.getString("access_token");
    		String expires = jsonObject.getString("expires_in");
    		String openId = jsonObject.getString("openid");
    		if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
    				&& !TextUtils.isEmpty(openId)) {
    			mTencent.setAccessToken(token, expires);
    			mTencent.setOpenId(openId);
    		}
    	} catch(Exception e) {
    	}
    }
    
    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            // Null and empty responses both count as cancellation (-1), not as an error.
            if (null == response) {
                Toast.makeText(m_context, "返回为空", 3000).show();
                Message mag = new Message();
                mag.what = -1;
                m_loginCallBackHandler.sendMessage(mag);
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            if (null != jsonResponse && jsonResponse.length() == 0) {
            	Toast.makeText(m_context, "返回为空,登陆失败", 3000).show();
                Message mag = new Message();
                mag.what = -1;
                m_loginCallBackHandler.sendMessage(mag);
                return;
            }  
            // The success Toast appears before the profile fetch, which can still fail and send
            // -2.
            Toast.makeText(m_context, "登陆成功", 3000).show();
            doComplete(jsonResponse);
        }
        
        /**
         * Empty by default; loginListener overrides it to store the session and fetch the profile.
         */
        protected void doComplete(JSONObject values) {
            
        }

		@Override
		public void onError(UiError e) {
			Toast.makeText(m_context, e.toString(), 3000).show();
            Message mag = new Message();
            mag.what = -2;
            m_loginCallBackHandler.sendMessage(mag);
		}

		@Override
		public void onCancel() {
    		Toast.makeText(m_context, "on cancel", 3000).show();
            Message mag = new Message();
            mag.what = -1;
            m_loginCallBackHandler.sendMessage(mag);
		}
    }
    
    
    private void updateUserInfo() {
    	Log.i("green","go in updata");
        // A session that is missing or expired here sends -2, the same code as an SDK error.
        if (mTencent != null && mTencent.isSessionValid()) {
            IUiListener listener = new IUiListener() {
            	
                @Override
                public void onError(UiError e) {
                	Message mag = new Message();
                    mag.what = -2;
                    m_loginCallBackHandler.sendMessage(mag);
                }

                @Override
                public void onComplete(final Object response) {
					JSONObject remmsg = (JSONObject)response;
					// A profile without nickname counts as failure (-2); if nickname is present
					// but a later field is missing, the exception is only logged and the Handler
					// gets no message.
					if(remmsg.has("nickname")){
						try {
							String url = remmsg.getString("figureurl_qq_1");
							String nickName = remmsg.getString("nickname");
							String openId = mTencent.getOpenId();
							JSONObject jsonMessage = new JSONObject();
							jsonMessage.put("url", url);
							jsonMessage.put("nickName", nickName);
							jsonMessage.put("openId", openId);
							
							Message mag = new Message();
							mag.obj = jsonMessage;
							mag.what = 0; //信息结果标志，具体后面再定义。
							m_loginCallBackHandler.sendMessage(mag);
							Log.i("green","updatainfodone:====>" +remmsg.toString());
						} catch (Exception e) {
							Log.i("green","updatainfoerror:====>" +e.toString());
						}
					}else{
						Log.i("green","没名字");
						   Message mag = new Message();
				           mag.what = -2;
				           m_loginCallBackHandler.sendMessage(mag);
						Toast.makeText(m_context, "QQ授权失败", 3000).show();
					}
                }

				@Override
				public void onCancel() {
	                Message mag = new Message();
	                mag.what = -1;
	                m_loginCallBackHandler.sendMessage(mag);
				}

            };
            // The profile request uses the token that initOpenidAndToken stored.
            mInfo = new UserInfo(m_context, mTencent.getQQToken());
            mInfo.getUserInfo(listener);

        } else {
        	Log.i("green","QQ授权失败");
            Message mag = new Message();
            mag.what = -2;
            m_loginCallBackHandler.sendMessage(mag);
            Toast.makeText(m_context, "QQ授权失败", 3000).show();
        }
    }

}
