/*
 * Drives AppActivity through GameHost to check how it connects the game to the SDK. It covers
 * startup wiring, lifecycle calls reaching the native game, charges through the offline table and
 * the channel, QQ login, WeChat share, more games, phone info and the channel manager.
 * ShadowNativeGame.calls records each call into the native game in order. Startup leaves exactly
 * three entries, which is why several tests read from index 3 on.
 */
package com.torsavio.runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import brasaria.android.channels.Brasaria_Channels_Manage;
import brasaria.android.channels.Info.Brasaria_Channels_Application;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Statics;
import cn.egame.terminal.paysdk.EgamePay;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.tauth.Tencent;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class AppActivityTest extends GameHost {

	@Test
	public void startSetsUpTheEgameChannelAndMusic() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof Brasaria_Channels_Application);
		assertSame(activity, AppActivity.getJniInstace());
		assertSame(activity, EgamePay.initActivity);
		assertEquals("3.1.5.10092.008", Brasaria_Statics.SDKVER);
		// These are the three startup calls that every later test sees before its own.
		assertEquals(Arrays.asList("openMusic:", "pauseGame:", "resumeMusic:"), ShadowNativeGame.calls);
	}

	@Test
	public void lifecycleReachesTheSdkAndDestroyEndsTheProcess() {
		// A full pause-to-resume cycle adds one pauseGame and one resumeMusic.
		// onConfigurationChanged adds neither.
		controller.pause().stop().restart().start().resume();
		activity.onConfigurationChanged(new Configuration());
		assertEquals(Arrays.asList("openMusic:", "pauseGame:", "resumeMusic:", "pauseGame:", "resumeMusic:"),
				ShadowNativeGame.calls);
		controller.pause().stop().destroy();
		// Destroying the activity kills the process, which is checked through the Process shadow.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void unpaidChargeToastsAndReportsFailed() {
		// Price 600 with prop 1 reaches the channel with the alias TOOL2. Because EgamePay.paid is
		// false, the channel reports not paid, so the toast shows that error code and the game
		// gets payResult:failed.
		activity.payMoneyAsyn(1, 600, 1, "Gems", "60 gems", "P1");
		idle();
		assertEquals("TOOL2", EgamePay.lastPayParams.get("toolsAlias"));
		assertEquals("Payment failed[" + EgamePay.ERROR_NOT_PAID + "]", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowNativeGame.calls.contains("payResult:failed"));
	}

	@Test
	public void paidChargeReportsSuccessAndSyncsWithThePlatform() throws Exception {
		EgamePay.paid = true;
		int synced = server.ssidSyncs.size();
		activity.payMoneyAsyn(3, 1000, 2, "Shield", "2 shields", "P3");
		// The sync runs off the UI thread, so the test polls until the server holds one more SSID
		// sync than before this charge.
		await(() -> server.ssidSyncs.size() > synced);
		assertTrue(ShadowNativeGame.calls.contains("payResult:success"));
		JSONObject ssid = server.ssidSyncs.get(synced);
		assertEquals("1000", ssid.getString("currencyPrice"));
		assertEquals("3", ssid.getString("propId"));
		// chargeunitId comes from the offline table entry for price 1000 and prop 3.
		assertEquals("90211003", ssid.getString("chargeunitId"));
		assertEquals("1", ssid.getString("payStatus"));
		// The order log is sent on its own thread. It is matched to this charge by the order id
		// that the SSID sync carried.
		await(() -> server.orderLogs.stream().anyMatch(log -> log.optString("orderId").equals(ssid.optString("orderId"))));
	}

	@Test
	public void chargeWithoutOfflineUnitFailsWithoutPaying() {
		EgamePay.paid = true;
		EgamePay.lastPayParams = null;
		// Prop 9 has no unit under price 1000, and price 123 has no entry at all. Both fail before
		// the channel is called, so lastPayParams stays null even though paid is true.
		activity.payMoneyAsyn(9, 1000, 1, "Unknown", "1", "P9");
		activity.payMoneyAsyn(1, 123, 1, "No price", "1", "P0");
		idle();
		// Entries 3 and 4 are the two results that follow the three startup calls.
		assertEquals(Arrays.asList("payResult:failed", "payResult:failed"), ShadowNativeGame.calls.subList(3, 5));
		assertEquals(null, EgamePay.lastPayParams);
	}

	@Test
	public void exitFinishesTheActivity() {
		activity.exitGame();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void qqLoginAnswersProfileCancelOrError() throws Exception {
		// loginReply and profile are static hooks that script the answers. openId comes from the
		// login reply; nickName and url come from the profile.
		Tencent.loginReply = new JSONObject().put("access_token", "tok").put("expires_in", "3600").put("openid", "OID7");
		UserInfo.profile = new JSONObject().put("nickname", "Bob").put("figureurl_qq_1", "http://q.example/bob.png");
		activity.doLogin();
		idle();
		JSONObject result = new JSONObject(ShadowNativeGame.calls.get(3).substring("loginResult:".length()));
		assertEquals("OID7", result.getString("openId"));
		assertEquals("Bob", result.getString("nickName"));
		assertEquals("http://q.example/bob.png", result.getString("url"));

		// A profile without a nickname makes the next login answer error. A null login reply makes
		// the one after answer cancel.
		UserInfo.profile = new JSONObject().put("figureurl_qq_1", "x");
		activity.doLogin();
		Tencent.loginReply = null;
		activity.doLogin();
		idle();
		assertEquals(Arrays.asList("loginResult:error", "loginResult:cancel"), ShadowNativeGame.calls.subList(4, 6));
		// Reset so later tests do not inherit this profile.
		UserInfo.profile = null;
	}

	@Test
	public void weChatShareSendsTimelineOrToasts() {
		// With no WeChat package installed, share only shows a toast.
		activity.doShare();
		assertEquals("分享功能须微信支持，请先安装微信", ShadowToast.getTextOfLatestToast());

		PackageInfo weChat = new PackageInfo();
		weChat.packageName = IWXAPI.WX_PACKAGE;
		weChat.versionCode = 0x21020000;
		shadowOf(activity.getPackageManager()).installPackage(weChat);
		// With this versionCode installed, share is refused with a different toast. The next code
		// up is accepted.
		activity.doShare();
		assertEquals("您的微信版本过低，请升级微信后分享", ShadowToast.getTextOfLatestToast());

		weChat.versionCode = 0x21020001;
		shadowOf(activity.getPackageManager()).installPackage(weChat);
		activity.doShare();
		// lastReq holds what share sent: a timeline webpage message with a thumbnail and a
		// transaction starting with "webpage".
		SendMessageToWX.Req req = IWXAPI.lastReq;
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals("酷跑原始人", req.message.title);
		assertEquals("http://runner.example/download", req.message.mediaObject.webpageUrl);
		assertTrue(req.message.thumbData.length > 0);
		assertTrue(req.transaction.startsWith("webpage"));
	}

	@Test
	public void moreGamesOpensABrowserChooserAndSkipsOneResumeMusic() {
		activity.moreGame();
		idle();
		// moreGame starts a chooser that wraps a VIEW intent for the URL, not the VIEW intent
		// itself.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("http://play.cn", view.getDataString());
		// The first resume after moreGame skips resumeMusic and the next one does not, so two
		// pauseGame entries come with only one resumeMusic.
		controller.pause().resume().pause().resume();
		assertEquals(Arrays.asList("pauseGame:", "pauseGame:", "resumeMusic:"), ShadowNativeGame.calls.subList(3, 6));
	}

	@Test
	public void vibrateAndDeviceInfo() {
		activity.doVibrate(300);
		assertEquals(300, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// getImsi returns the subscriber id with 100899 appended, as the expected value shows.
		shadowOf(tm).setSubscriberId("460031234567890");
		shadowOf(tm).setDeviceId("869000000000001");
		assertEquals("460031234567890100899", activity.getImsi());
		assertEquals("869000000000001", activity.getImei());
		// A null device id comes back as the string "null".
		shadowOf(tm).setDeviceId(null);
		assertEquals("null", activity.getImei());
		// The UUID is 32 lowercase hex digits with no dashes.
		assertTrue(activity.getUUID().matches("[0-9a-f]{32}"));
		assertEquals(Build.MODEL, activity.getPhoneModel());
	}

	@Test
	public void channelManagerForwardsToEgame() throws Exception {
		Brasaria_Channels_Manage manage = Brasaria_Channels_Manage.getInstance();
		// GetEnableInterface sets LoginFlag to 1 as a side effect, so the flag is cleared first to
		// see that change.
		Brasaria_Entry.LoginFlag = 0;
		assertEquals("1", new JSONObject(manage.GetEnableInterface()).getString("exit"));
		assertEquals(1, Brasaria_Entry.LoginFlag);
		EgamePay.moreGameActivity = null;
		// Only "moregame" is served; "share" and the no-argument form answer "fail".
		assertEquals("ok", manage.Channel_Spreads("moregame"));
		assertSame(activity, EgamePay.moreGameActivity);
		assertEquals("fail", manage.Channel_Spreads("share"));
		assertEquals("fail", manage.Channel_Spreads());
		EgamePay.moreGameActivity = null;
		// Goto_UserCenter sets the same EgamePay hook that moregame uses.
		manage.Goto_UserCenter();
		assertNotNull(EgamePay.moreGameActivity);
		assertEquals("channel", manage.SwitchAccount());
		assertFalse(manage.Login());
		assertTrue(manage.Channel_EnableMusic());
	}
}
