/*
 * Test-side stand-in for the native game (libcocos2dcpp): records what AppActivity's native
 * methods receive, as "method:argument".
 */
package com.torsavio.runner;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Robolectric runs these methods instead of AppActivity's native ones of the same signature, so no
 * native library has to be loaded.
 */
@Implements(AppActivity.class)
public class ShadowNativeGame extends ShadowActivity {
	/**
	 * Static, so entries pile up across every activity and test in the JVM until someone clears
	 * the list.
	 */
	public static final List<String> calls = new ArrayList<String>();

	/**
	 * Each method appends its name and argument, so pauseGame("1") adds "pauseGame:1" and a null
	 * argument adds "pauseGame:null".
	 */
	@Implementation
	protected static void loginResult(String result) {
		calls.add("loginResult:" + result);
	}

	@Implementation
	protected static void pauseGame(String result) {
		calls.add("pauseGame:" + result);
	}

	@Implementation
	protected static void resumeMusic(String result) {
		calls.add("resumeMusic:" + result);
	}

	@Implementation
	protected static void payResult(String result) {
		calls.add("payResult:" + result);
	}

	@Implementation
	protected static void openMusic(String result) {
		calls.add("openMusic:" + result);
	}

	@Implementation
	protected static void closeMusic(String result) {
		calls.add("closeMusic:" + result);
	}
}
