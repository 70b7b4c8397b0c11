/*
 * Stand-in for the WeChat SDK's API (no WeChat app here): WeChat counts as installed when the
 * package com.tencent.mm is, its version code stands for the supported API, and sendReq keeps the
 * last request in lastReq.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageInfo;

public class IWXAPI {
	public static final String WX_PACKAGE = "com.tencent.mm";
	public static SendMessageToWX.Req lastReq = null;
	private final Context mContext;

	IWXAPI(Context context) {
		mContext = context;
	}

	public boolean registerApp(String appId) {
		return true;
	}

	public boolean openWXApp() {
		return wxPackage() != null;
	}

	public int getWXAppSupportAPI() {
		PackageInfo info = wxPackage();
		return info == null ? 0 : info.versionCode;
	}

	public boolean sendReq(SendMessageToWX.Req req) {
		lastReq = req;
		return true;
	}

	private PackageInfo wxPackage() {
		try {
			return mContext.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
		} catch (Exception e) {
			return null;
		}
	}
}
