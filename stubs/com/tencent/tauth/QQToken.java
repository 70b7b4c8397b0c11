/*
 * Stand-in for the QQ sign-in SDK's session: token, its expiry and the openid.
 */
package com.tencent.tauth;

public class QQToken {
	String accessToken;
	long expiresAt;
	String openId;

	public String getOpenId() {
		return openId;
	}

	public boolean isValid() {
		return accessToken != null && accessToken.length() > 0 && System.currentTimeMillis() < expiresAt;
	}
}
