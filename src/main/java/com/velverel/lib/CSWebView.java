package com.velverel.lib;

import android.app.Activity;
import android.os.Bundle;

/**
 * The in-game web page. It shows the title and closes when a page at backUrl starts loading.
 */
public class CSWebView extends WebViewDialog {
	private String mTitle;

	public CSWebView(Activity activity, String title, String url, final String backUrl) {
		super(activity, url, new WebViewDialogDelegate() {
			@Override
			public void closeWebView() {
			}

			@Override
			public boolean checkRedirectUrl(String redirectUrl) {
				return backUrl != null && backUrl.length() > 0 && redirectUrl.startsWith(backUrl);
			}
		}, true);
		mTitle = title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(mTitle);
	}
}
