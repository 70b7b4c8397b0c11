/*
 * Base for the Robolectric tests. Before each test it clears the recorded native calls, sets the
 * channel back to unpaid, launches AppActivity, and clears the logged-in user. The server is
 * started once, on the port of the configured loginUrl, and kept in a static field. Helpers let
 * tests wait on background work, log in through the real dialogs, and find what the SDK showed.
 */
package com.torsavio.runner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import brasaria.android.opservice.Brasaria_OpService_Entry;
import brasaria.android.opservice.Brasaria_OpService_Login_Dialog;
import brasaria.android.opservice.Brasaria_OpService_Webview;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.stub.Brasaria_Stub_Server;
import cn.egame.terminal.paysdk.EgamePay;

import java.net.URL;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Launches AppActivity as Android would, with the native game's shadow and the servers' stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNativeGame.class)
public abstract class GameHost {
	/**
	 * Static, so one server and its data serve every test in the run.
	 */
	protected static Brasaria_Stub_Server server;
	protected ActivityController<AppActivity> controller;
	protected AppActivity activity;

	@Before
	public void launch() throws Exception {
		ShadowNativeGame.calls.clear();
		EgamePay.paid = false;
		// setup() takes the activity through create, start and resume, as a launch would.
		controller = Robolectric.buildActivity(AppActivity.class).setup();
		activity = controller.get();
		Brasaria_Entry_Model.getInstance().userInfo.setUserInfo("", "", null);
		if (server == null) {
			// get_cfg_value reads assets through Brasaria_Entry_Model.mActivity, so the port is
			// read only after the activity is up. URL.getPort gives -1 if the URL names no port.
			server = new Brasaria_Stub_Server(new URL(Brasaria_Statics.get_cfg_value("loginUrl")).getPort());
		}
	}

	/** Runs the UI thread's queue until done holds, while background work goes on. */
	protected static void await(Callable<Boolean> done) throws Exception {
		// Tries for up to 10 seconds, every 20 ms. Each round first runs the UI queue, so
		// callbacks posted from background threads are delivered before done is checked.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
		}
		throw new AssertionError("timed out");
	}

	/** Logs in through the service's login dialog, as a player does, and returns the page's dialog. */
	protected Brasaria_OpService_Webview login(String account) throws Exception {
		Brasaria_OpService_Entry.getInstance().EnterServiceQuestion();
		// With no user logged in, as launch ensures, entering the service shows the login dialog.
		Dialog login = shown(Brasaria_OpService_Login_Dialog.class);
		((EditText) login.findViewById(R.id.brasaria_service_login_account)).setText(account);
		((EditText) login.findViewById(R.id.brasaria_service_login_password)).setText("secret");
		login.findViewById(R.id.brasaria_service_login_btn).performClick();
		// Login is done once a user id is set. The id was cleared beforehand, so an old id cannot
		// end the wait early.
		await(() -> !Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().userInfo.getUserID()));
		// After login the service page dialog opens, and the newest one is returned.
		return shown(Brasaria_OpService_Webview.class);
	}

	/** The dialog of that type shown last. */
	protected static <T extends Dialog> T shown(Class<T> type) {
		T last = null;
		// Walks every dialog shown so far and keeps the last match, so the newest of the type wins
		// over earlier ones.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (type.isInstance(dialog)) {
				last = type.cast(dialog);
			}
		}
		return last;
	}

	/** The view a dialog set as its content. */
	protected static View content(Dialog dialog) {
		// The content frame's only child is the view passed to setContentView.
		return ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
	}

	protected static WebView webView(Dialog page) {
		// Assumes the page dialog's content view is its WebView.
		return (WebView) content(page);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
