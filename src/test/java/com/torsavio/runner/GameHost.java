package com.torsavio.runner;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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

/**
 * Launches AppActivity as Android would, with the native game's shadow and the servers' stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNativeGame.class)
public abstract class GameHost {
	protected static Brasaria_Stub_Server server;
	protected ActivityController<AppActivity> controller;
	protected AppActivity activity;

	@Before
	public void launch() throws Exception {
		ShadowNativeGame.calls.clear();
		EgamePay.paid = false;
		controller = Robolectric.buildActivity(AppActivity.class).setup();
		activity = controller.get();
		Brasaria_Entry_Model.getInstance().userInfo.setUserInfo("", "", null);
		if (server == null) {
			server = new Brasaria_Stub_Server(new URL(Brasaria_Statics.get_cfg_value("loginUrl")).getPort());
		}
	}

	/** Runs the UI thread's queue until done holds, while background work goes on. */
	protected static void await(Callable<Boolean> done) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
		}
		throw new AssertionError("timed out");
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
