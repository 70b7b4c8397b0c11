package com.torsavio.runner;

import brasaria.android.pay.Brasaria_Statics;

import org.junit.Test;

/**
 * The program's start here: AppActivity launched under Robolectric (its host), with the servers'
 * stand-in on this machine. Run by the README's start command, not by the test run.
 */
public class Start extends GameHost {
	@Test
	public void run() {
		// Makes no assertions: it only prints the launched component, the SDK version, the
		// recorded native calls and the login URL.
		System.out.println("AppActivity started: " + activity.getComponentName().flattenToString());
		System.out.println("SDK version " + Brasaria_Statics.SDKVER + ", native game received " + ShadowNativeGame.calls);
		System.out.println("servers' stand-in on " + Brasaria_Statics.get_cfg_value("loginUrl"));
	}
}
