/*
 * Stand-in for the QQ sign-in SDK (no QQ app or server here). login answers with the reply that a
 * test's own call put in loginReply, else onCancel; the session holds token, expiry and openid.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

public class Tencent {
	public static JSONObject loginReply = null;
	private final QQToken mToken = new QQToken();

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public int login(Activity activity, String scope, IUiListener listener) {
		if (loginReply != null) {
			listener.onComplete(loginReply);
		} else {
			listener.onCancel();
		}
		return 0;
	}

	/** expiresIn: seconds from now. */
	public void setAccessToken(String token, String expiresIn) {
		mToken.accessToken = token;
		mToken.expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	public void setOpenId(String openId) {
		mToken.openId = openId;
	}

	public String getOpenId() {
		return mToken.openId;
	}

	public boolean isSessionValid() {
		return mToken.isValid();
	}

	public QQToken getQQToken() {
		return mToken;
	}
}
