/*
 * Checks the static helpers of VelverelActivity that act on the running activity: opening links,
 * the web view dialog, the clipboard, email and the network state code. Each test starts a fresh
 * activity through TestApp. Helpers that launch something are observed through Robolectric's
 * record of started activities, which start() empties first. Whether a link opens depends on the
 * package manager knowing an app for it, which handles() registers.
 */
package com.velverel.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.moyu.android.theastorialand_global.R;
import com.velverel.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ActivityJobsTest {
	private Activity app;

	@Before
	public void start() {
		app = TestApp.start().get();
		// Drops what the launch itself recorded, so opened() returns only intents that the helper
		// under test started.
		shadowOf(app).clearNextStartedActivities();
	}

	private void handles(String url) {
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = ri.activityInfo.name = "app." + url.charAt(0);
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), ri);
	}

	private String opened() {
		Intent i = shadowOf(app).getNextStartedActivity();
		// Gives "action data", or null when nothing more was started.
		return i == null ? null : i.getAction() + " " + i.getDataString();
	}

	@Test
	public void openURL() {
		handles("https://example.com/news");
		VelverelActivity.openURL("https://example.com/news");
		assertEquals(Intent.ACTION_VIEW + " https://example.com/news", opened());
		// no app takes it, or the reserved word: nothing opens
		VelverelActivity.openURL("https://example.com/other");
		VelverelActivity.openURL("notification");
		// One null check covers both calls, since either one starting an intent would leave it
		// queued here.
		assertNull(opened());
	}

	@Test
	public void openURLFacebookProfile() {
		String web = "https://www.facebook.com/profile.php?id=42";
		handles(web);
		VelverelActivity.openURL(web);
		assertEquals(Intent.ACTION_VIEW + " " + web, opened());
		handles("fb://page/42");
		VelverelActivity.openURL(web);
		assertEquals(Intent.ACTION_VIEW + " fb://page/42", opened());
	}

	@Test
	public void staticHelpersDoNothingOnceTheActivityIsGone() {
		// With the activity destroyed, each call below must return without throwing, and
		// checkNetworkState answers 0.
		TestApp.start().pause().stop().destroy();
		VelverelActivity.openURL("https://example.com/news");
		VelverelActivity.pasteBoardString("code 123");
		VelverelActivity.sendEmail("help@example.com", "Hi", "Body");
		VelverelActivity.showAlert("T", "M", 7, "Back", 8, "Go");
		assertEquals(0, VelverelActivity.checkNetworkState());
	}

	@Test
	public void showWebView() {
		VelverelActivity.showWebView("News", "https://example.com/a", "https://example.com/back");
		CSWebView d = (CSWebView) ShadowDialog.getLatestDialog();
		assertEquals("News", ((TextView) d.findViewById(R.id.title)).getText().toString());
		WebView wv = d.findViewById(R.id.webview);
		assertEquals("https://example.com/a", shadowOf(wv).getLastLoadedUrl());
		// A page start on another URL leaves the dialog open, while one extending the return URL,
		// here with ?x=1 added, closes it.
		shadowOf(wv).getWebViewClient().onPageStarted(wv, "https://example.com/b", null);
		assertTrue(d.isShowing());
		shadowOf(wv).getWebViewClient().onPageStarted(wv, "https://example.com/back?x=1", null);
		assertFalse(d.isShowing());
	}

	@Test
	public void pasteBoardString() {
		VelverelActivity.pasteBoardString("code 123");
		ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("code 123", cm.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void sendEmail() {
		VelverelActivity.sendEmail("help@example.com", "Hi", "Body");
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, i.getAction());
		assertEquals("mailto:help@example.com", i.getDataString());
		assertEquals("Hi", i.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Body", i.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void checkNetworkState() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Expected codes follow this array's order, mobile 1, wifi 2 and ethernet 3, matched by k
		// + 1; with no active network the answer is 0.
		int[] types = {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_ETHERNET};
		for (int k = 0; k < types.length; k++) {
			shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
					NetworkInfo.DetailedState.CONNECTED, types[k], 0, true, NetworkInfo.State.CONNECTED));
			assertEquals(k + 1, VelverelActivity.checkNetworkState());
		}
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(0, VelverelActivity.checkNetworkState());
	}
}
