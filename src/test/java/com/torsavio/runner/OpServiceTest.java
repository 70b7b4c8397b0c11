/*
 * Tests the customer service flow end to end. Each test logs a new player in, which opens the
 * service page, then takes the page's JavaScript interface named brasaria to open the submit,
 * reply, add and evaluate dialogs as the page's script would. Screenshots are picked by answering
 * the gallery intent with an image from the source tree. Questions are checked as the server
 * stores them. Image-only controls are pressed with real touch events at their label. Each dialog
 * is given RELOAD, and several tests check that the page loads it after the dialog closes.
 */
package com.torsavio.runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import brasaria.android.opservice.Brasaria_OpService_Display_Large_Image;
import brasaria.android.opservice.Brasaria_OpService_Entry;
import brasaria.android.opservice.Brasaria_OpService_Login_Dialog;
import brasaria.android.opservice.Brasaria_OpService_Question_Reply;
import brasaria.android.opservice.Brasaria_OpService_Question_Reply_Add;
import brasaria.android.opservice.Brasaria_OpService_Question_Reply_Evaluate;
import brasaria.android.opservice.Brasaria_OpService_Question_Submit;
import brasaria.android.opservice.Brasaria_OpService_Update_Image;
import brasaria.android.opservice.Brasaria_OpService_Webview;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class OpServiceTest extends GameHost {
	/**
	 * The page loads this URL once a dialog closes; tests read it back as the WebView's last load.
	 */
	private static final String RELOAD = "http://127.0.0.1:18650/cbfront/sdk/001012.htm?reload";
	/**
	 * A real image file, so thumbnails, previews and uploads have content to decode.
	 */
	private static final Uri SCREENSHOT = Uri.fromFile(new File("src/main/res/drawable/icon.png").getAbsoluteFile());
	/**
	 * Static, so each login creates a new account on the server that all tests share.
	 */
	private static int players = 0;
	private Brasaria_OpService_Webview page;
	private Brasaria_OpService_Webview.ServiceJavaScript js;

	@Before
	public void openService() throws Exception {
		// Marks external storage as mounted, so GetSDCardPath returns a path instead of null.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		page = login("service" + (++players));
		// The page exposes ServiceJavaScript under the name brasaria; its methods are what the
		// page's script calls.
		js = (Brasaria_OpService_Webview.ServiceJavaScript) shadowOf(webView(page)).getJavascriptInterface("brasaria");
	}

	private <T extends View> T view(Dialog dialog, int id) {
		return dialog.findViewById(id);
	}

	/** Taps the word shown on an image-only control, as a finger does. */
	private void tap(Dialog dialog, int id, String word) {
		View control = view(dialog, id);
		// The label is the last child, either of the control itself or of its parent.
		ViewGroup holder = control instanceof ViewGroup ? (ViewGroup) control : (ViewGroup) control.getParent();
		TextView label = (TextView) holder.getChildAt(holder.getChildCount() - 1);
		idle();
		assertEquals(word, label.getText().toString());
		int[] at = new int[2];
		label.getLocationInWindow(at);
		// The label's center in window coordinates.
		float x = at[0] + label.getWidth() / 2f, y = at[1] + label.getHeight() / 2f;
		int[] shape = new int[2];
		control.getLocationInWindow(shape);
		// The label must be visible and its center must lie inside the control, so a touch there
		// reaches the control.
		assertTrue(label.isShown() && x > shape[0] && x < shape[0] + control.getWidth() && y > shape[1] && y < shape[1] + control.getHeight());
		View window = dialog.getWindow().getDecorView();
		// A down and then an up at the same point, dispatched through the window so normal hit
		// testing picks the view.
		window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** Touches the screen outside the dialog, as a finger does. */
	private void touchOutside(Dialog dialog) {
		// The point (-50, -50) lies outside the dialog's window, so this counts as an outside
		// touch.
		dialog.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, -50, -50, 0));
		dialog.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, -50, -50, 0));
		idle();
	}

	/** Picks the screenshot from the gallery that the button opens, or cancels the pick. */
	private void pick(Dialog dialog, int button, boolean cancel) {
		view(dialog, button).performClick();
		// The button starts a pick for a result, and the test answers it instead of a gallery app.
		Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// A cancel still carries the image data, so the dialog has to check the result code, not
		// just the data.
		shadowOf(activity).receiveResult(gallery, cancel ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
				new Intent().setData(SCREENSHOT));
	}

	private Brasaria_OpService_Question_Submit openSubmit() throws Exception {
		js.submitQuestion(RELOAD);
		idle();
		Brasaria_OpService_Question_Submit submit = shown(Brasaria_OpService_Question_Submit.class);
		// The question types load in the background; the dialog is ready once the type text is
		// filled.
		await(() -> ((TextView) view(submit, R.id.brasaria_question_type_text)).getText().length() > 0);
		return submit;
	}

	/** Files a question with one screenshot through the submit dialog and returns it as the server holds it. */
	private JSONObject ask(String text) throws Exception {
		return ask(openSubmit(), text);
	}

	private JSONObject ask(Brasaria_OpService_Question_Submit submit, String text) throws Exception {
		// This becomes the dialog's first screenshot.
		pick(submit, R.id.brasaria_question_up_screenshot_btn, false);
		((EditText) view(submit, R.id.brasaria_question_describe_edittext)).setText(text);
		((EditText) view(submit, R.id.brasaria_question_phone_edittext)).setText("13800000000");
		view(submit, R.id.brasaria_question_submit_btn).performClick();
		// Waits until the server's first row has this text and a non-empty url1, which means the
		// screenshot upload arrived as well.
		await(() -> server.lastQuestion() != null && text.equals(server.lastQuestion().getJSONArray("rows").getJSONObject(0).getString("detail"))
				&& server.lastQuestion().getJSONArray("rows").getJSONObject(0).getString("url1").length() > 0);
		// A successful filing closes the dialog.
		assertFalse(submit.isShowing());
		return server.lastQuestion();
	}

	private Brasaria_OpService_Question_Reply openReply(String qId, int status) throws Exception {
		js.replayQuestion(qId, status, RELOAD);
		idle();
		Brasaria_OpService_Question_Reply reply = shown(Brasaria_OpService_Question_Reply.class);
		// The list and its adapter appear only after the replies load.
		await(() -> reply.findViewById(R.id.brasaria_reply_spiner_listview) != null
				&& ((ListView) view(reply, R.id.brasaria_reply_spiner_listview)).getAdapter() != null);
		return reply;
	}

	@Test
	public void enterShowsLoginUntilLoggedInThenTheServicePage() throws Exception {
		// The page URL is initGscUrl's scheme, host and port followed by a fixed path.
		assertEquals("http://127.0.0.1:18650/cbfront/sdk/001012.htm", shadowOf(webView(page)).getLastLoadedUrl());
		assertTrue(Brasaria_Entry_Model.getInstance().userInfo.getUserReturnJson().getString("palmId").startsWith("P"));
		page.dismiss();
		Brasaria_OpService_Entry.getInstance().EnterServiceQuestion();
		idle();
		// Entering again after dismissing builds a new page dialog instead of showing the old one
		// again.
		assertTrue(shown(Brasaria_OpService_Webview.class) != page);
		Brasaria_OpService_Webview again = shown(Brasaria_OpService_Webview.class);
		assertTrue(again.isShowing());
		((Brasaria_OpService_Webview.ServiceJavaScript) shadowOf(webView(again)).getJavascriptInterface("brasaria")).closeService();
		assertFalse(again.isShowing());

		// A configured https address with no path keeps its scheme and host.
		Field cfg = Brasaria_Statics.class.getDeclaredField("mCfg");
		cfg.setAccessible(true);
		Properties settings = (Properties) cfg.get(null);
		String gscUrl = settings.getProperty("initGscUrl");
		settings.setProperty("initGscUrl", "https://127.0.0.1:18650");
		try {
			Brasaria_OpService_Entry.getInstance().EnterServiceQuestion();
			idle();
			assertEquals("https://127.0.0.1:18650/cbfront/sdk/001012.htm",
					shadowOf(webView(shown(Brasaria_OpService_Webview.class))).getLastLoadedUrl());
		} finally {
			settings.setProperty("initGscUrl", gscUrl);
		}
	}

	@Test
	public void loginRefusesAnEmptyFieldAndAWrongPassword() throws Exception {
		// players still holds the count openService just used, so this is an account the server
		// already knows.
		String account = "service" + players;
		// With the user cleared, entering shows the login dialog again.
		Brasaria_Entry_Model.getInstance().userInfo.setUserInfo("", "", null);
		Brasaria_OpService_Entry.getInstance().EnterServiceQuestion();
		Dialog login = shown(Brasaria_OpService_Login_Dialog.class);
		assertTrue(login.isShowing());
		((EditText) view(login, R.id.brasaria_service_login_account)).setText(account);
		// Only the account is filled in, so the empty password gets the toast.
		view(login, R.id.brasaria_service_login_btn).performClick();
		idle();
		assertEquals("Please enter account and password", ShadowToast.getTextOfLatestToast());
		((EditText) view(login, R.id.brasaria_service_login_password)).setText("not the secret");
		view(login, R.id.brasaria_service_login_btn).performClick();
		// The server's refusal arrives in the background. The dialog stays open and no user id is
		// set.
		await(() -> "Request failed: wrong account or password".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(login.isShowing());
		assertEquals("", Brasaria_Entry_Model.getInstance().userInfo.getUserID());
	}

	@Test
	public void submitChecksTheFieldsThenFilesTheQuestionAndItsScreenshot() throws Exception {
		Brasaria_OpService_Question_Submit submit = openSubmit();
		// Payment is the type shown before any choice.
		assertEquals("Payment", ((TextView) view(submit, R.id.brasaria_question_type_text)).getText().toString());
		view(submit, R.id.brasaria_question_type_layout).performClick();
		PopupWindow types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) types.getContentView()).performItemClick(null, 2, 2);
		assertFalse(types.isShowing());
		assertEquals("Game bug", ((TextView) view(submit, R.id.brasaria_question_type_text)).getText().toString());

		((EditText) view(submit, R.id.brasaria_question_describe_edittext)).setText("Too short");
		view(submit, R.id.brasaria_question_submit_btn).performClick();
		idle();
		assertEquals("Please describe the question in at least 10 characters", ShadowToast.getTextOfLatestToast());
		((EditText) view(submit, R.id.brasaria_question_describe_edittext)).setText("My run is not saved");
		((EditText) view(submit, R.id.brasaria_question_phone_edittext)).setText("2380000000");
		view(submit, R.id.brasaria_question_submit_btn).performClick();
		idle();
		assertEquals("Please enter an 11-digit mobile number starting with 1", ShadowToast.getTextOfLatestToast());
		// Each refusal only toasts and leaves the dialog open.
		assertTrue(submit.isShowing());

		// ask fills both fields again, adds a screenshot, and submits.
		JSONObject question = ask(submit, "My run is not saved");
		assertEquals("3", question.getString("categoryId"));
		assertEquals("13800000000", question.getString("mobile"));
		// Filing reloads the page at RELOAD.
		assertEquals(RELOAD, shadowOf(webView(page)).getLastLoadedUrl());
	}

	@Test
	public void aRefusedSubmitToastsTheServersReasonAndGoesBackToThePage() throws Exception {
		Brasaria_OpService_Question_Submit submit = openSubmit();
		JSONObject user = Brasaria_Entry_Model.getInstance().userInfo.getUserReturnJson();
		// The same user with a bad token makes the server refuse. The toast shows its reason, yet
		// the dialog still closes and the page reloads.
		Brasaria_Entry_Model.getInstance().userInfo.setUserInfo(user.getString("userId"), "stale token", user);
		((EditText) view(submit, R.id.brasaria_question_describe_edittext)).setText("My run is not saved");
		((EditText) view(submit, R.id.brasaria_question_phone_edittext)).setText("13800000000");
		view(submit, R.id.brasaria_question_submit_btn).performClick();
		await(() -> "Request failed: not logged in".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(submit.isShowing());
		assertEquals(RELOAD, shadowOf(webView(page)).getLastLoadedUrl());
	}

	@Test
	public void repliesShowUserAndServiceRowsAndLeadToAddAndEvaluate() throws Exception {
		JSONObject question = ask("Coins vanished after the update");
		// The server adds a service row, so the replies list the user's row and then the
		// service's.
		server.answer(question.getString("qId"), "Coins are back");
		// Status 2 opens replies with the yes and no buttons; status 3 below hides them.
		Brasaria_OpService_Question_Reply reply = openReply(question.getString("qId"), 2);
		ListView list = view(reply, R.id.brasaria_reply_spiner_listview);
		assertEquals(2, list.getAdapter().getCount());
		View user = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, user.findViewById(R.id.brasaria_service_reply_user_layout).getVisibility());
		assertEquals("Coins vanished after the update",
				((TextView) user.findViewById(R.id.brasaria_service_reply_user_content)).getText().toString());
		ImageView thumbnail = user.findViewById(R.id.brasaria_service_reply_user_image1);
		// The thumbnail loads in the background. The second image slot is hidden because only one
		// screenshot was filed.
		await(() -> thumbnail.getDrawable() != null);
		assertEquals(View.GONE, user.findViewById(R.id.brasaria_service_reply_user_image2).getVisibility());
		View service = list.getAdapter().getView(1, null, list);
		// Both rows use one layout, and the service row hides the user part.
		assertEquals(View.GONE, service.findViewById(R.id.brasaria_service_reply_user_layout).getVisibility());
		assertEquals("Coins are back",
				((TextView) service.findViewById(R.id.brasaria_service_reply_gservice_content)).getText().toString());

		// Tapping the thumbnail opens a large view, whose image also loads in the background.
		thumbnail.performClick();
		Dialog large = ShadowDialog.getLatestDialog();
		assertTrue(large.isShowing());
		ImageView image = (ImageView) ((ViewGroup) content(large)).getChildAt(0);
		await(() -> image.getDrawable() != null);
		large.dismiss();

		// "No" opens the add dialog and "yes" opens the evaluate dialog.
		view(reply, R.id.brasaria_service_reply_no_btn).performClick();
		assertTrue(shown(Brasaria_OpService_Question_Reply_Add.class).isShowing());
		shown(Brasaria_OpService_Question_Reply_Add.class).dismiss();
		view(reply, R.id.brasaria_service_reply_yes_btn).performClick();
		assertTrue(shown(Brasaria_OpService_Question_Reply_Evaluate.class).isShowing());
		shown(Brasaria_OpService_Question_Reply_Evaluate.class).dismiss();

		tap(reply, R.id.brasaria_service_reply_back, "Back");
		assertFalse(reply.isShowing());
		Brasaria_OpService_Question_Reply closed = openReply(question.getString("qId"), 3);
		// With status 3 the yes/no buttons and the describe text are hidden.
		assertEquals(View.GONE, view(closed, R.id.brasaria_reply_btn_layout).getVisibility());
		assertEquals(View.GONE, view(closed, R.id.brasaria_reply_describe_text).getVisibility());
		touchOutside(closed);
		assertFalse(closed.isShowing());
		// Closing a reply with an outside touch leaves the page visible, and the reply can be
		// opened again.
		assertEquals(View.VISIBLE, page.getWindow().getDecorView().getVisibility());
		assertTrue(openReply(question.getString("qId"), 3).isShowing());
	}

	/** Files a question with a screenshot, and opens its replies before or after its upload starts. */
	private void openRepliesAroundTheUpload(boolean repliesFirst) throws Exception {
		Brasaria_OpService_Question_Submit submit = openSubmit();
		pick(submit, R.id.brasaria_question_up_screenshot_btn, false);
		((EditText) view(submit, R.id.brasaria_question_describe_edittext)).setText("The screen stays black");
		((EditText) view(submit, R.id.brasaria_question_phone_edittext)).setText("13800000000");
		// The upload's own callback only logs, so the SDK's log is switched on to see it.
		Brasaria_Entry.getInstance(activity).SetLogs(true);
		// AsyncTasks wait on this executor until runAll, so the test decides when the submit's
		// requests run.
		PausedExecutorService requests = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(requests);
		view(submit, R.id.brasaria_question_submit_btn).performClick();
		requests.runAll();
		String qId = server.lastQuestion().getString("qId");
		// Counts the upload's success lines, so comparing with the earlier count picks out this
		// upload's line.
		Callable<Long> uploaded = () -> ShadowLog.getLogsForTag("info").stream()
				.filter(log -> log.msg.equals("postImageFile Brasaria_Success")).count();
		long before = uploaded.call();
		// The server answers the upload only once both requests are made.
		synchronized (server) {
			// repliesFirst decides whether the replies request starts before or after idle() lets
			// the upload go.
			if (repliesFirst) {
				js.replayQuestion(qId, 1, RELOAD);
			}
			idle();
			if (!repliesFirst) {
				js.replayQuestion(qId, 1, RELOAD);
			}
		}
		// Waits for the upload's callback, then runs the replies request still queued on the
		// paused executor.
		await(() -> uploaded.call() > before);
		requests.runAll();
		// Restores the default executor so later AsyncTasks run at once again.
		ShadowPausedAsyncTask.overrideExecutor(null);
		idle();
		Brasaria_OpService_Question_Reply reply = shown(Brasaria_OpService_Question_Reply.class);
		// One row, the user's own: the replies request got its own answer, not the upload's.
		assertEquals(1, ((ListView) view(reply, R.id.brasaria_reply_spiner_listview)).getAdapter().getCount());
		tap(reply, R.id.brasaria_service_reply_back, "Back");
	}

	@Test
	public void theUploadAndTheRepliesEachReportToTheirOwnCaller() throws Exception {
		// Both orders of upload and replies are run in one test.
		openRepliesAroundTheUpload(false);
		openRepliesAroundTheUpload(true);
	}

	@Test
	public void addSendsTextOrScreenshotButNotNothing() throws Exception {
		String qId = ask("Cannot finish level three").getString("qId");
		js.addQuestion(qId, RELOAD);
		idle();
		Dialog add = shown(Brasaria_OpService_Question_Reply_Add.class);
		// With neither text nor a screenshot, the dialog only toasts.
		view(add, R.id.brasaria_add_question_submit_btn).performClick();
		idle();
		assertEquals("Please enter text or add a screenshot", ShadowToast.getTextOfLatestToast());
		((EditText) view(add, R.id.brasaria_service_add_question_edittext)).setText("It happens on every try");
		view(add, R.id.brasaria_add_question_submit_btn).performClick();
		// The added text becomes the question's second row.
		await(() -> server.lastQuestion().getJSONArray("rows").length() == 2);
		assertEquals("It happens on every try", server.lastQuestion().getJSONArray("rows").getJSONObject(1).getString("detail"));
		assertFalse(add.isShowing());

		js.addQuestion(qId, RELOAD);
		idle();
		Dialog addImage = shown(Brasaria_OpService_Question_Reply_Add.class);
		pick(addImage, R.id.brasaria_add_question_up_screenshot_btn, false);
		view(addImage, R.id.brasaria_add_question_submit_btn).performClick();
		await(() -> {
			JSONArray rows = server.lastQuestion().getJSONArray("rows");
			// The third row holds only the screenshot, and its url1 name is built from the
			// question id.
			return rows.length() == 3 && rows.getJSONObject(2).getString("url1").endsWith(qId + "_2_1.png");
		});

		js.addQuestion(qId, RELOAD);
		idle();
		Dialog closing = shown(Brasaria_OpService_Question_Reply_Add.class);
		pick(closing, R.id.brasaria_add_question_up_screenshot_btn, false);
		// Deleting the only screenshot hides its slot. Close then dismisses the dialog without
		// filing anything.
		tap(closing, R.id.brasaria_reply_del_image1_title, "Delete");
		assertEquals(View.GONE, view(closing, R.id.brasaria_reply_upimage_layout1).getVisibility());
		tap(closing, R.id.brasaria_service_add_question_close, "Close");
		assertFalse(closing.isShowing());
	}

	@Test
	public void evaluateSendsTheChosenStars() throws Exception {
		JSONObject question = ask("Music stops after a while");
		Brasaria_OpService_Question_Reply reply = openReply(question.getString("qId"), 2);
		view(reply, R.id.brasaria_service_reply_yes_btn).performClick();
		Dialog evaluate = shown(Brasaria_OpService_Question_Reply_Evaluate.class);
		AdapterView<?> stars = view(evaluate, R.id.brasaria_service_evaluate_gridview);
		// Position 2 is the third star. The text becomes "Fair", the third star shows
		// brasaria_fb_evaluate_star, and the fourth shows the _p drawable.
		stars.performItemClick(null, 2, 2);
		assertEquals("Fair", ((TextView) view(evaluate, R.id.brasaria_service_evaluate_content_text)).getText().toString());
		ImageView third = stars.getAdapter().getView(2, null, stars).findViewById(R.id.service_evaluate_image);
		ImageView fourth = stars.getAdapter().getView(3, null, stars).findViewById(R.id.service_evaluate_image);
		assertEquals(R.drawable.brasaria_fb_evaluate_star, shadowOf(third.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.brasaria_fb_evaluate_star_p, shadowOf(fourth.getDrawable()).getCreatedFromResId());
		view(evaluate, R.id.brasaria_service_evaluate_submit_btn).performClick();
		// question is the object the server holds, so its qStatus changes in place when the
		// evaluation arrives. The evaluation also closes both dialogs.
		await(() -> question.getInt("qStatus") == 3);
		assertEquals("3", question.getString("valuateStars"));
		assertFalse(evaluate.isShowing());
		assertFalse(reply.isShowing());
	}

	@Test
	public void screenshotsArePickedDeletedAndPreviewed() throws Exception {
		Brasaria_OpService_Question_Submit submit = openSubmit();
		pick(submit, R.id.brasaria_question_up_screenshot_btn, false);
		// Two picks fill both slots.
		pick(submit, R.id.brasaria_question_up_screenshot_btn, false);
		assertEquals(View.VISIBLE, view(submit, R.id.brasaria_question_upimage_layout2).getVisibility());
		assertNotNull(((ImageView) view(submit, R.id.brasaria_question_image2_icon)).getDrawable());
		// A third screenshot is refused with a toast, so the count stays at 2.
		view(submit, R.id.brasaria_question_up_screenshot_btn).performClick();
		idle();
		assertEquals("The screenshot could not be added", ShadowToast.getTextOfLatestToast());
		// Update_Image is a singleton that counts the open dialog's screenshots.
		assertEquals(2, Brasaria_OpService_Update_Image.getInstance().getUpdateImageCount());

		// After deleting the first, one screenshot remains and it is the second slot that hides.
		tap(submit, R.id.brasaria_question_del_image1_title, "Delete");
		assertEquals(1, Brasaria_OpService_Update_Image.getInstance().getUpdateImageCount());
		assertEquals(View.GONE, view(submit, R.id.brasaria_question_upimage_layout2).getVisibility());
		// A canceled pick adds nothing.
		pick(submit, R.id.brasaria_question_up_screenshot_btn, true);
		assertEquals(1, Brasaria_OpService_Update_Image.getInstance().getUpdateImageCount());

		// The first slot still holds a screenshot, so tapping it opens the preview.
		view(submit, R.id.brasaria_question_image1_icon).performClick();
		Dialog preview = shown(Brasaria_OpService_Display_Large_Image.class);
		assertTrue(preview.isShowing());
		assertNotNull(((ImageView) ((ViewGroup) content(preview)).getChildAt(0)).getDrawable());
		preview.dismiss();
		// Back closes the dialog, clears the screenshot count to 0, and reloads the page.
		tap(submit, R.id.brasaria_service_question_back, "Back");
		assertFalse(submit.isShowing());
		assertEquals(0, Brasaria_OpService_Update_Image.getInstance().getUpdateImageCount());
		assertEquals(RELOAD, shadowOf(webView(page)).getLastLoadedUrl());

		Brasaria_OpService_Question_Submit again = openSubmit();
		// An outside touch closes the submit dialog too, and it can be opened again.
		touchOutside(again);
		assertFalse(again.isShowing());
		assertEquals(View.VISIBLE, page.getWindow().getDecorView().getVisibility());
		assertTrue(openSubmit().isShowing());
	}
}
