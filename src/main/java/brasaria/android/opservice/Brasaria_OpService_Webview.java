package brasaria.android.opservice;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.tools.android.logs.Logs;

/**
 * The customer-service page in a dialog. The page reaches the SDK through the JavaScript object
 * "brasaria": submitQuestion, replayQuestion and addQuestion open the SDK's dialogs with the page's
 * reload URL, closeService closes the service.
 */
public class Brasaria_OpService_Webview extends Dialog {
	private WebView mWebView;

	public Brasaria_OpService_Webview(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWebView = new WebView(getContext());
		// JavaScript must be on for the page to reach the "brasaria" object.
		mWebView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps the page's links inside this view instead of opening a
		// browser.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.addJavascriptInterface(new ServiceJavaScript(), "brasaria");
		setContentView(mWebView);
	}

	public void show_webview(String url) {
		Logs.i("info", "show_webview url = " + url);
		// show() comes first because the first show runs onCreate, which creates mWebView.
		show();
		mWebView.loadUrl(url);
	}

	/** The page calls these off the UI thread, so each hands its work to it. */
	public class ServiceJavaScript {
		@JavascriptInterface
		public void submitQuestion(final String reloadUrl) {
			Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Brasaria_OpService_Entry.getInstance().SubmitQuestion(Brasaria_Entry_Model.mActivity, reloadUrl);
				}
			});
		}

		@JavascriptInterface
		public void replayQuestion(final String qid, final int qStatus, final String reloadUrl) {
			Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Brasaria_OpService_Entry.getInstance().ReplayQuestion(Brasaria_Entry_Model.mActivity, qid, qStatus, reloadUrl);
				}
			});
		}

		@JavascriptInterface
		public void addQuestion(final String qid, final String reloadUrl) {
			Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Brasaria_OpService_Entry.getInstance().AddQuestion(Brasaria_Entry_Model.mActivity, qid, reloadUrl);
				}
			});
		}

		@JavascriptInterface
		public void closeService() {
			Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// This only hides the dialog. onCreate runs once, so the same WebView is
					// reused by the next show_webview.
					dismiss();
				}
			});
		}
	}
}
