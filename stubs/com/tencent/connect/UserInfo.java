/*
 * Stand-in for the QQ sign-in SDK's profile request: answers with the profile that a test's own
 * call put in profile, else onError; a session that is not valid gets onError too.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.QQToken;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class UserInfo {
	public static JSONObject profile = null;
	private final QQToken mToken;

	public UserInfo(Context context, QQToken token) {
		mToken = token;
	}

	public void getUserInfo(IUiListener listener) {
		if (profile != null && mToken.isValid()) {
			listener.onComplete(profile);
		} else {
			listener.onError(new UiError(-1, "no profile", mToken.getOpenId()));
		}
	}
}
