/*
 * Drives the alert dialogs that VelverelActivity builds, and uses AlphaProgressDialog and
 * WebViewDialog directly. An alert answer goes from a button click through the GL thread and back,
 * so click() runs TestApp.waitGL before ShadowVelverelActivity.ALERTS, which records each answer
 * code, is read. WebViewDialog tests use a delegate that appends "close" to told each time the
 * dialog reports closing.
 */
package com.velverel.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.moyu.android.theastorialand_global.R;
import com.velverel.TestApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
	private Activity app;
	/**
	 * Holds one "close" per closeWebView call from the delegate made in web(). JUnit builds a new
	 * instance for each test, so every test starts with it empty.
	 */
	private final List<String> told = new ArrayList<String>();

	@Before
	public void start() {
		app = TestApp.start().get();
	}

	private static AlertDialog latest() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Clicks a button of the newest alert, then runs the queued GL and UI work so the answer is
	 * recorded before the caller checks it.
	 */
	private static void click(int which) throws InterruptedException {
		latest().getButton(which).performClick();
		TestApp.waitGL();
	}

	@Test
	public void showAlert() throws Exception {
		// Arguments are the title, the message, the negative button's code and label, then the
		// positive button's code and label. Clicking Back records 7 and Go records 8.
		VelverelActivity.showAlert("T", "M", 7, "Back", 8, "Go");
		assertEquals("T|M", shadowOf(latest()).getTitle() + "|" + shadowOf(latest()).getMessage());
		// The alert cannot be dismissed without choosing a button.
		assertFalse(shadowOf(latest()).isCancelable());
		assertEquals("Back", latest().getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		click(AlertDialog.BUTTON_NEGATIVE);
		VelverelActivity.showAlert("T", "M", 7, "Back", 8, "Go");
		assertEquals("Go", latest().getButton(AlertDialog.BUTTON_POSITIVE).getText());
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList(7, 8), ShadowVelverelActivity.ALERTS);
	}

	@Test
	public void showAlertJsonMessage() throws Exception {
		// The third label "C" lands on the neutral button, and clicking it records the
		// BUTTON_NEUTRAL constant itself rather than a position in the list.
		VelverelActivity.showAlertJson("{\"title\":\"T\",\"msg\":\"M\",\"buttons\":[\"A\",\"B\",\"C\"]}");
		assertEquals("T", shadowOf(latest()).getTitle());
		assertEquals("M", shadowOf(latest()).getMessage());
		assertEquals("C", latest().getButton(AlertDialog.BUTTON_NEUTRAL).getText());
		click(AlertDialog.BUTTON_NEUTRAL);
		assertEquals(Arrays.asList(AlertDialog.BUTTON_NEUTRAL), ShadowVelverelActivity.ALERTS);
	}

	@Test
	public void showAlertJsonList() throws Exception {
		// Given a list, the dialog shows its items and answers with the clicked position, here 1
		// for "y". With a single button label, the negative button is GONE.
		VelverelActivity.showAlertJson("{\"title\":\"T\",\"list\":[\"x\",\"y\"],\"msg\":\"M\",\"buttons\":[\"OK\"]}");
		assertEquals(Arrays.asList("x", "y"), Arrays.asList(shadowOf(latest()).getItems()));
		assertEquals(View.GONE, latest().getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		shadowOf(latest()).clickOnItem(1);
		TestApp.waitGL();
		assertEquals(Arrays.asList(1), ShadowVelverelActivity.ALERTS);
	}

	@Test
	public void showAlertJsonWithoutBodyShowsNothing() {
		// Without msg or list the JSON yields no dialog, so no alert exists to read.
		VelverelActivity.showAlertJson("{\"title\":\"T\",\"buttons\":[\"OK\"]}");
		assertNull(latest());
	}

	@Test
	public void alphaProgressDialog() {
		AlphaProgressDialog d = new AlphaProgressDialog(app);
		d.show();
		// The content view's first child must be a FrameLayout whose own first child is a
		// ProgressBar.
		ViewGroup layout = (ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(layout instanceof FrameLayout && layout.getChildAt(0) instanceof ProgressBar);
		assertTrue((d.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertFalse(shadowOf(d).isCancelableOnTouchOutside());
		// Back does not close it, and touches outside are not set to cancel it.
		d.onBackPressed();
		assertTrue(d.isShowing());
	}

	/**
	 * Builds and shows a WebViewDialog on a fixed URL whose checkRedirectUrl always answers false.
	 * With touchable false the relayout bar is GONE and Back leaves the dialog open, as the end of
	 * webViewDialogButtons checks.
	 */
	private WebViewDialog web(boolean touchable) {
		WebViewDialog d = new WebViewDialog(app, "https://example.com/pay", new WebViewDialog.WebViewDialogDelegate() {
			public void closeWebView() {
				told.add("close");
			}

			public boolean checkRedirectUrl(String url) {
				return false;
			}
		}, touchable);
		d.show();
		return d;
	}

	@Test
	public void webViewDialogButtons() {
		WebViewDialog d = web(true);
		WebView wv = d.findViewById(R.id.webview);
		// With two history entries the first back click goes back in the page. The second click
		// closes the dialog instead.
		shadowOf(wv).pushEntryToHistory("https://example.com/pay");
		shadowOf(wv).pushEntryToHistory("https://example.com/pay2");
		d.findViewById(R.id.back).performClick();
		assertEquals(1, shadowOf(wv).getGoBackInvocations());
		assertTrue(d.isShowing());
		d.findViewById(R.id.back).performClick();
		assertFalse(d.isShowing());
		// The back click that closed d and this close click each told the delegate, hence two
		// "close" entries.
		web(true).findViewById(R.id.close).performClick();
		assertEquals(Arrays.asList("close", "close"), told);

		d = web(false);
		assertEquals(View.GONE, d.findViewById(R.id.relayout).getVisibility());
		d.onBackPressed();
		assertTrue(d.isShowing());
	}

	@Test
	public void webViewDialogErrorsClose() {
		WebViewDialog d = web(true);
		WebView wv = d.findViewById(R.id.webview);
		// A load error closes the dialog and tells the delegate.
		shadowOf(wv).getWebViewClient().onReceivedError(wv, WebViewClient.ERROR_HOST_LOOKUP, "no host", "https://example.com/pay");
		assertFalse(d.isShowing());
		final boolean[] cancelled = {false};
		d = web(true);
		wv = d.findViewById(R.id.webview);
		// An SSL error calls cancel on the handler and closes the dialog. Each error path adds one
		// "close", giving two in all.
		shadowOf(wv).getWebViewClient().onReceivedSslError(wv, new SslErrorHandler() {
			public void cancel() {
				cancelled[0] = true;
			}
		}, null);
		assertFalse(d.isShowing());
		assertTrue(cancelled[0]);
		assertEquals(Arrays.asList("close", "close"), told);

		// With a null delegate, both error paths still close the dialog without throwing.
		d = new WebViewDialog(app, "https://example.com/pay", null, true);
		d.show();
		wv = d.findViewById(R.id.webview);
		shadowOf(wv).getWebViewClient().onReceivedError(wv, WebViewClient.ERROR_HOST_LOOKUP, "no host", "https://example.com/pay");
		assertFalse(d.isShowing());
		d = new WebViewDialog(app, "https://example.com/pay", null, true);
		d.show();
		wv = d.findViewById(R.id.webview);
		shadowOf(wv).getWebViewClient().onReceivedSslError(wv, new SslErrorHandler() {}, null);
		assertFalse(d.isShowing());
	}
}
