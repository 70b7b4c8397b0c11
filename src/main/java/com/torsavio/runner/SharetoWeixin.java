/*
 * Shares a fixed download page to the WeChat timeline, with title, description and the app icon as
 * its thumbnail. doShare calls the static sendMsgToTimeLine, which reads the static api and
 * m_context set by the latest constructor, so getInstance must run first. Each share first checks
 * that WeChat opens, and the timeline share also checks its supported API level against a
 * threshold; otherwise a Toast explains why. sendMsgToFriend builds a similar message for a chat
 * session.
 */
package com.torsavio.runner;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;
import com.tencent.tauth.Tencent;

/**
 * Singleton that wraps the WeChat API for sharing a download page. The Activity and API are
 * static, and are replaced when another Activity asks for the instance.
 */
public class SharetoWeixin {

	public static Tencent mTencent;

	private static Activity m_context;
	private Handler m_CallBackHandler;

	private static  IWXAPI api;//微信api

	private static final String APP_ID = "YOUR_WECHAT_APP_ID";

	private static SharetoWeixin instance = null;

	private SharetoWeixin(Activity context, Handler handler) {
		m_context = context;
		m_CallBackHandler = handler;

		// The true argument asks the SDK to check the app signature; registerApp runs before any
		// request is sent.
		api = WXAPIFactory.createWXAPI(m_context, APP_ID, true);
		api.registerApp(APP_ID);
	}

	public static SharetoWeixin getInstance(Activity context, Handler handler) {
		// A call from another Activity, as after a recreation, rebinds to that Activity.
		if (instance == null || m_context != context)
		{
			instance = new SharetoWeixin(context, handler);
		}
		return instance;
	}

	public void doShare() {
		sendMsgToTimeLine();
	}

	public static void sendMsgToTimeLine() {
		// openWXApp launches WeChat and returns false when it cannot, which leads to the install
		// Toast.
		if (api.openWXApp()) {
			// 朋友圈分享所需的最低微信版本
			if (api.getWXAppSupportAPI() >= 0x21020001) 
			{
				WXWebpageObject webpage = new WXWebpageObject();
				
				webpage.webpageUrl = "http://runner.example/download";
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = "酷跑原始人";
				msg.description = "酷跑原始人公测即日开启！！";

				// The icon is decoded on every share, and the true argument lets bmpToByteArray
				// recycle the bitmap once it has been converted.
				Bitmap thumb = BitmapFactory.decodeResource(m_context.getResources(), R.drawable.icon);
				msg.thumbData = Util.bmpToByteArray(thumb, true);  // 设置缩略图

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				// Timeline scene; sendMsgToFriend uses the chat-session scene instead.
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
				api.sendReq(req);
			} 
			else 
			{
				Toast.makeText(m_context, "您的微信版本过低，请升级微信后分享", 4000).show();
			}
		}
		else 
		{
			Toast.makeText(m_context, "分享功能须微信支持，请先安装微信", 4000).show();
		}
	}

	public void sendMsgToFriend() {
		if (api.openWXApp()) {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = "http://www.baidu.com";
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = "Running Running!";
			msg.description = "this is share test";

			Bitmap thumb = BitmapFactory.decodeResource(m_context.getResources(), R.drawable.icon);
			msg.thumbData = Util.bmpToByteArray(thumb, true);  // 设置缩略图

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			req.scene = SendMessageToWX.Req.WXSceneSession;
			api.sendReq(req);
		} else {
			Toast.makeText(m_context, "未安装微信", Toast.LENGTH_SHORT).show();
		}
	}
	
	private static String buildTransaction(final String type) {
		// Appends the current time in milliseconds to the type, so "webpage" at 1234 ms gives
		// "webpage1234"; two calls in the same millisecond get the same ID.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

}
