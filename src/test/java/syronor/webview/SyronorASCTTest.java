/*
 * Tests SyronorASCT.show under Robolectric by steering it to each outcome: no active network, a
 * local server answering 200 or 404, or no server at all, so the request fails. Each test calls
 * show, then idles the main looper until the check reaches its last dialog. It then checks that
 * dialog's message, its buttons or the WebView inside it.
 */
package syronor.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import syronor.LocalServer;

/** SyronorASCT.show: the network check, the page check, and the dialog each ends in. */
@RunWith(RobolectricTestRunner.class)
public class SyronorASCTTest {
	/**
	 * The page address that show is expected to load; the local server sees only its path,
	 * /asct/asct.html.
	 */
	private static final String URL = "http://www.publisher.example/asct/asct.html";

	/**
	 * A field initializer runs for each test instance, so every test attaches its dialogs to a
	 * newly set-up activity.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/** Shows the page and waits for the check's last dialog, once the progress dialog is gone. */
	private AlertDialog show() throws InterruptedException {
		SyronorASCT.show(activity);
		// Both conditions are needed. ProgressDialog extends AlertDialog, so the latest alert
		// dialog can be the progress dialog itself. Waiting until no progress dialog is showing
		// makes sure show has finished before the result is read.
		LocalServer.idleUntil(() -> {
			AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
			return latest != null && !(latest instanceof ProgressDialog) && !progressShowing();
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static boolean progressShowing() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof ProgressDialog && dialog.isShowing())
				return true;
		}
		return false;
	}

	/**
	 * Searches the view tree depth-first and returns the first WebView found. It returns null when
	 * the tree has none.
	 */
	private static WebView webView(View view) {
		if (view instanceof WebView)
			return (WebView) view;
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				WebView found = webView(group.getChildAt(i));
				if (found != null)
					return found;
			}
		}
		return null;
	}

	@Test
	public void noNetworkShowsTheFailureDialogWhoseRetryChecksAgain() throws InterruptedException {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network sends show down its no-network path.
		shadowOf(cm).setActiveNetworkInfo(null);
		AlertDialog failure = show();
		assertTrue(failure.isShowing());
		assertEquals("ネットワークに接続されていません", shadowOf(failure).getMessage().toString());

		// Retry must dismiss this dialog and, once the looper runs, show a new dialog. The network
		// is still absent, so the new dialog carries the same message.
		failure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(failure.isShowing());
		assertTrue(again.isShowing());
		assertNotSame(failure, again);
		assertEquals("ネットワークに接続されていません", shadowOf(again).getMessage().toString());
	}

	@Test
	public void pageAnsweringShowsItInAWebView() throws Exception {
		try (LocalServer server = new LocalServer(200, "<html>ASCT</html>")) {
			AlertDialog page = show();
			assertTrue(page.isShowing());
			WebView web = webView(page.getWindow().getDecorView());
			assertEquals(URL, shadowOf(web).getLastLoadedUrl());
			// Index 0 is the first request the server saw, as path and query.
			assertEquals("/asct/asct.html", server.requests.get(0));
		}
	}

	@Test
	public void pageErrorShowsTheErrorDialog() throws Exception {
		try (LocalServer server = new LocalServer(404, "")) {
			AlertDialog error = show();
			assertEquals("ページを開けませんでした", shadowOf(error).getMessage().toString());
			assertEquals("再試行", error.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		}
	}

	@Test
	public void failedRequestShowsTheExceptionDialog() throws InterruptedException {
		// No server is listening here, so the connection to the mapped host fails and show ends in
		// the exception dialog.
		AlertDialog exception = show();
		assertEquals("通信に失敗しました", shadowOf(exception).getMessage().toString());
	}
}
