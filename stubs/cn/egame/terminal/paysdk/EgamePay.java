/*
 * Stand-in for the Egame billing SDK (China Telecom): no charge is made here. pay answers unpaid
 * (payFailed) unless a test's own call set paid; exit answers exit(); init and moreGame are kept
 * for a test to read.
 */
package cn.egame.terminal.paysdk;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class EgamePay {
	public static final int ERROR_NOT_PAID = 1001;
	public static boolean paid = false;
	public static Activity initActivity;
	public static Activity moreGameActivity;
	public static Map<String, String> lastPayParams;

	public static void init(Activity activity) {
		initActivity = activity;
	}

	public static void pay(Activity activity, Map<String, String> params, EgamePayListener listener) {
		lastPayParams = new HashMap<String, String>(params);
		if (paid) {
			listener.paySuccess(params);
		} else {
			listener.payFailed(params, ERROR_NOT_PAID);
		}
	}

	public static void exit(Activity activity, EgameExitListener listener) {
		listener.exit();
	}

	public static void moreGame(Activity activity) {
		moreGameActivity = activity;
	}
}
