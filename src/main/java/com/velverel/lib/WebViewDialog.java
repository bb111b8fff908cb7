/*
 * Shows a full-screen dialog that loads one URL in a WebView, with a progress spinner while pages
 * load. The delegate can claim URLs as they start loading and is told when the dialog closes
 * through onClose. The closable flag chooses between back and close buttons with back-key history
 * navigation, or a hidden button bar with touch filtering and no key handling. onCreate sets up
 * the spinner, key handling and window features, then setUpWebView inflates the layout and starts
 * loading. Load errors and certificate errors close the dialog through onClose.
 */
package com.velverel.lib;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.moyu.android.theastorialand_global.R;

public class WebViewDialog extends Dialog {
	/**
	 * closeWebView is called from onClose. A true result from checkRedirectUrl ends the dialog
	 * through the early path in onPageStarted, which dismisses without calling closeWebView.
	 */
	public interface WebViewDialogDelegate {
		public void closeWebView();
		public boolean checkRedirectUrl(String url);
	}

	private class CSWebViewClient extends WebViewClient {
		private WebViewDialogDelegate clientDelegate;

		private CSWebViewClient(WebViewDialogDelegate delegate) {
			this.clientDelegate = delegate;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			onClose();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// When the delegate claims the URL, loading stops, the view is released and the dialog
			// is dismissed before the spinner is shown.
			if (clientDelegate != null && clientDelegate.checkRedirectUrl(url)) {
				view.stopLoading();
				view.destroy();
				WebViewDialog.this.dismiss();
				return;
			}

			super.onPageStarted(view, url, favicon);
			WebViewDialog.this.mSpinner.show();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Guarded because onPageFinished can arrive when no spinner is showing.
			if (mSpinner.isShowing()) {
				mSpinner.dismiss();
			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Never load a page whose certificate failed validation
			handler.cancel();
			onClose();
		}
	}

	private String requestUrl;
	private WebView mWebView;
	private ProgressDialog mSpinner;
	private WebViewDialogDelegate delegate;
	private boolean closable;

	public WebViewDialog(Context context, String url, WebViewDialogDelegate delegate, boolean touchable) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.requestUrl = url;
		this.delegate = delegate;
		this.closable = touchable;
	}

	/**
	 * Tears down the WebView and nulls it, so a repeated onClose or onBack skips that work.
	 * Exceptions are swallowed so dismissal and the delegate call always follow. The delegate is
	 * notified after dismiss.
	 */
	private void onClose() {
		try {
			mSpinner.dismiss();
			if (mWebView != null) {
				mWebView.stopLoading();
				mWebView.destroy();
				mWebView = null;
			}
		} catch (Exception e) {}
		dismiss();
		if (delegate != null) {
			delegate.closeWebView();
		}
	}

	private void onBack() {
		// Once onClose has run, the WebView is gone and back presses do nothing.
		if (mWebView == null) return;
		// Walks the page history first and closes the dialog only from the first page.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			onClose();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setUpWebView() {
		setContentView(R.layout.webview_fullscreen);

		mWebView = (WebView) findViewById(R.id.webview);
		Button back_button = (Button) findViewById(R.id.back);
		Button close_button = (Button) findViewById(R.id.close);

		mWebView.setScrollContainer(false);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);

		// JavaScript is enabled because the loaded pages may rely on it.
		mWebView.getSettings().setJavaScriptEnabled(true);

		mWebView.setWebViewClient(new CSWebViewClient(delegate));
		mWebView.loadUrl(this.requestUrl);

		if (closable) {
			back_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onBack();
				}
			});

			close_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onClose();
				}
			});
		} else {
			// Without close controls, the button bar is hidden and touches are filtered instead.
			findViewById(R.id.relayout).setVisibility(View.GONE);
			mWebView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					// ACTION_DOWN triggers performClick for accessibility. Returning true only for
					// ACTION_MOVE consumes drags so the page cannot scroll, while taps still reach
					// the page.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						view.performClick();
					}
					return (event.getAction() == MotionEvent.ACTION_MOVE);
				}
			});
		}

		mWebView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mSpinner = new ProgressDialog(getContext());
		mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSpinner.setMessage("Loading...");
		// Outside taps and the default cancel are off, so with closable set, the back key goes
		// only through onBack. The same key listener is put on the spinner so that back also works
		// while it covers the dialog.
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		if (closable) {
			DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
					if (i == KeyEvent.KEYCODE_BACK) {
						WebViewDialog.this.onBack();
						return true;
					}
					return false;
				}
			};
			mSpinner.setOnKeyListener(keyListener);
			setOnKeyListener(keyListener);
		} else {
			mSpinner.setCancelable(false);
			setCancelable(false);
		}

		// Must run before setUpWebView calls setContentView, because Android rejects window
		// feature requests after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		setUpWebView();
	}

	/**
	 * Only works after onCreate has set the content view; before that, findViewById returns null
	 * and setText throws.
	 */
	public void setTitle(String title) {
		TextView tv = (TextView)findViewById(R.id.title);
		tv.setText(title);
	}
}
