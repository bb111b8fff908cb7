/*
 * Builds and shows a two-button alert that can't be cancelled, on the UI thread. A press on either
 * button queues that button's type to VelverelActivity.alertCallback on the GL thread. The object
 * keeps no state after construction.
 */
package com.velverel.lib;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * A two-button alert that doesn't cancel. A press hands that button's type to the native
 * alertCallback on the GL thread.
 */
public class CSAlertView {
	public CSAlertView(final VelverelActivity activity, final String title, final String message,
			final int backType, final String backText, final int forwardType, final String forwardText) {
		// Android dialogs must be built on the UI thread, so the constructor only posts this work
		// and returns at once.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder ab = new AlertDialog.Builder(activity);
				ab.setTitle(title);
				ab.setMessage(message);
				ab.setCancelable(false);
				ab.setNegativeButton(backText, callback(activity, backType));
				ab.setPositiveButton(forwardText, callback(activity, forwardType));
				ab.show();
			}
		});
	}

	private static DialogInterface.OnClickListener callback(final VelverelActivity activity, final int type) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// onClick runs on the UI thread, and the native callback is moved to the GL
				// thread.
				activity.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						VelverelActivity.alertCallback(type);
					}
				});
			}
		};
	}
}
