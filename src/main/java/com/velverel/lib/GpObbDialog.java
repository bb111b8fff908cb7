/*
 * Shows a full-screen dialog that checks the expansion files and, when asked, drives the Play
 * expansion-file downloader. onCreate reads the XAPK list, builds the views and shows a spinning
 * check view. realStartDownload asks DownloaderClientMarshaller to start GpDownloaderService if a
 * download is needed, and if so switches to a progress bar. The client stub connects in onStart
 * and disconnects in onStop. Once the service is connected, it pushes state changes and progress
 * back to this dialog. When the download completes, a background task runs obbManager.fileIsOk,
 * and the result picks either continueGame or showDialog before the dialog dismisses itself.
 */
package com.velverel.lib;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Messenger;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velverel.gpobb.GpDownloaderService;
import com.velverel.plugin.PluginApkObb;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;
import com.moyu.android.theastorialand_global.R;

public class GpObbDialog extends Dialog implements IDownloaderClient {

	private static final String LOG_TAG = "LVLDownloader";
	private static final float SMOOTHING_FACTOR = 0.005f;
	private ProgressBar mPB;

	private TextView mProgressFraction;

	private IStub mDownloaderClientStub;

	private boolean mStatePaused;

	private int mState;

	private IDownloaderService mRemoteService;
	/**
	 * Filled in onCreate from PluginApkObb.getXapks().
	 */
	private PluginApkObb.XAPKFile[] xAPKS;
	private ImageView imgRotation;
	private ImageView img_back;
	private Activity mContext;
	private PluginApkObb obbManager;
	/**
	 * Run by validationFinish when the background file check passes.
	 */
	private Runnable continueGame;
	/**
	 * Run by validationFinish when the file check fails.
	 */
	private Runnable showDialog;
	private Runnable quitGame;
	private TextView mLD;
	/**
	 * Guards realStartDownload so the service request and the switch to the progress view happen
	 * at most once per dialog.
	 */
	private boolean started;

	private void setState(int newState) {
		if (mState != newState) {
			mState = newState;
		}
	}

	private void setButtonPausedState(boolean paused) {
		mStatePaused = paused;
	}

	public GpObbDialog(Activity context, Runnable continueGame, Runnable showDialog, Runnable quitGame){
		// The translucent no-title theme lets the hosting activity show through around the layout.
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		mContext = context;
		obbManager = PluginApkObb.getInstance();
		this.continueGame=continueGame;
		this. showDialog= showDialog;
		this.quitGame=quitGame;
		started = false;
	}

	private void onClose() {
		dismiss();
	}

	private void onBack() {
		onClose();
	}

	/**
	 * Needs onCreate to have run first, because initializeDownloadUI uses mPB, which initializeUI
	 * assigns.
	 */
	public void realStartDownload() {
		if (started) {
			return;
		}

		try {
			Intent launchIntent = mContext.getIntent();
			// Rebuilds an intent for the hosting activity's class with the same action and
			// categories as its launch intent, so tapping the download notification returns to the
			// same entry point. NEW_TASK with CLEAR_TOP brings an existing instance to the front
			// instead of stacking a new one.
			Intent intentToLaunchThisActivityFromNotification = new Intent(
					mContext, mContext.getClass());
			intentToLaunchThisActivityFromNotification
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intentToLaunchThisActivityFromNotification
					.setAction(launchIntent.getAction());

			// getCategories returns null when the launch intent has no categories, hence the
			// check.
			if (launchIntent.getCategories() != null) {
				for (String category : launchIntent.getCategories()) {
					intentToLaunchThisActivityFromNotification
							.addCategory(category);
				}
			}

			// Build PendingIntent used to open this activity from
			// Notification
			PendingIntent pendingIntent = PendingIntent.getActivity(
					mContext,
					0, intentToLaunchThisActivityFromNotification,
					PendingIntent.FLAG_UPDATE_CURRENT);
			// Request to start the download
			int startResult = DownloaderClientMarshaller
					.startDownloadServiceIfRequired(mContext,
							pendingIntent, GpDownloaderService.class);

		    // Set only after startDownloadServiceIfRequired returns without throwing. A
		    // NameNotFoundException leaves it false, so a later call tries again. When no download
		    // is needed it is still set, so later calls return early.
		    started = true;



			// With NO_DOWNLOAD_REQUIRED the check view and its spinner stay up; this method starts
			// no validation in that case.
			if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
				// The DownloaderService has started downloading the files,
				// show progress
				initializeDownloadUI();
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(LOG_TAG, "Cannot find own package! MAYDAY!");
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before the views are built.
		xAPKS = PluginApkObb.getXapks();
		initializeUI();    // Init UI
		initializeCheckUI(); // show the file check view
	}

	public IDownloaderService getmRemoteService() {
		return mRemoteService;
	}

	public void setmRemoteService(IDownloaderService mRemoteService) {
		this.mRemoteService = mRemoteService;
	}

	// 校验文件
	void validateXAPKZipFiles() {
		// fileIsOk runs on a worker thread, and onPostExecute delivers its result on the UI
		// thread, where the callbacks and dismiss are safe to call.
		AsyncTask<Object, DownloadProgressInfo, Boolean> loadingTask = new AsyncTask<Object, DownloadProgressInfo, Boolean>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Object... objects) {
				return obbManager.fileIsOk();
			}

			@Override
			protected void onProgressUpdate(DownloadProgressInfo... values) {
				onDownloadProgress(values[0]);
				super.onProgressUpdate(values);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					validationFinish(1);
				}else {
					validationFinish(2);
				}
				super.onPostExecute(result);
			}
		};
		loadingTask.execute(new Object());
	}

	// 校验结束
	private void validationFinish(int loadState){
		// 1 means the files passed; any other value runs showDialog. Both paths then dismiss the
		// dialog.
		if(loadState == 1){
			continueGame.run();
		}
		else {
			showDialog.run();
		}
		onClose();
	}

	// check view
	private void initializeCheckUI() {
		// The check view hides the progress bar, the fraction text and the loading label, leaving
		// only the rotating image.
		mPB.setVisibility(ProgressBar.INVISIBLE);
		mProgressFraction.setVisibility(ProgressBar.INVISIBLE);
		mLD.setVisibility(View.INVISIBLE);

		//开启旋转
		startRotate();
	}

	// download view
	private void initializeDownloadUI() {
		mPB.setVisibility(ProgressBar.VISIBLE);
		mProgressFraction.setVisibility(ProgressBar.VISIBLE);
		mLD.setVisibility(View.INVISIBLE);

		//停止旋转
		stopRotate();
	}

	private void initializeUI() {
		// The stub is created here in onCreate. Dialog calls onStart after onCreate when the
		// dialog is shown, so onStart finds the stub ready to connect.
		mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this,
				GpDownloaderService.class);
		setContentView(R.layout.main);
		mPB = (ProgressBar) findViewById(R.id.progressBar);
		mLD = (TextView) findViewById(R.id.loading);
		mProgressFraction = (TextView) findViewById(R.id.progressAsFraction);
		imgRotation = (ImageView) findViewById(R.id.update_image);
		img_back = (ImageView) findViewById(R.id.img_back);
	}

	private void startRotate() {
		if(null!=imgRotation){
			Animation animation = AnimationUtils.loadAnimation(mContext,
					R.anim.img_animation);
			// A linear interpolator keeps the rotation at a constant speed instead of easing in
			// and out.
			animation.setInterpolator(new LinearInterpolator());
			imgRotation.startAnimation(animation);
		}
	}

	/**
	 * Hides the rotating image and its background, then nulls imgRotation. Later calls to
	 * startRotate or stopRotate therefore do nothing.
	 */
	private void stopRotate() {
		if(null!=imgRotation){
			imgRotation.setVisibility(View.INVISIBLE);
			img_back.setVisibility(View.INVISIBLE);
			imgRotation.clearAnimation();
			imgRotation = null;
		}
	}

	@Override
	protected void onStart() {
		if (null != mDownloaderClientStub) {
			mDownloaderClientStub.connect(mContext);
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		if (null != mDownloaderClientStub) {
			mDownloaderClientStub.disconnect(mContext);
		}
		super.onStop();
	}

	@Override
	public void onServiceConnected(Messenger m) {
		// Wraps the service's messenger in a proxy. onClientUpdated then hands the service this
		// client's messenger, so state changes and progress flow back to this dialog.
		mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
		mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
	}

	@Override
	public void onDownloadStateChanged(int newState) {
		setState(newState);
		Log.e("down", "wo");
		boolean paused;
		// Active states clear the paused flag. The cellular-permission, failure and unknown states
		// set it. STATE_COMPLETED instead starts file validation and returns without touching the
		// flag.
		switch (newState) {

		case IDownloaderClient.STATE_IDLE:
		case IDownloaderClient.STATE_CONNECTING:
		case IDownloaderClient.STATE_FETCHING_URL:
		case IDownloaderClient.STATE_DOWNLOADING:
			paused = false;
			break;
		case IDownloaderClient.STATE_COMPLETED:
			Log.w("com", "completed");
			validateXAPKZipFiles();
			return;

		case IDownloaderClient.STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
		case IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION:
			paused = true;
			break;

		case IDownloaderClient.STATE_FAILED_CANCELED:
		case IDownloaderClient.STATE_FAILED:
		case IDownloaderClient.STATE_FAILED_FETCHING_URL:
		case IDownloaderClient.STATE_FAILED_UNLICENSED:
			paused = true;
			break;

		default:
			paused = true;
			break;
		}

		setButtonPausedState(paused);
	}

	@Override
	public void onDownloadProgress(DownloadProgressInfo progress) {
		// Shifting right by 8 divides byte counts by 256 so they fit the int range of ProgressBar.
		// For example, a total of 1,073,741,824 bytes gives a max of 4,194,304, and progress of
		// 536,870,912 gives 2,097,152, which is half full. The text uses the unshifted byte
		// values.
		mPB.setMax((int) (progress.mOverallTotal >> 8));
		mPB.setProgress((int) (progress.mOverallProgress >> 8));
		mProgressFraction.setText(Helpers.getDownloadProgressString(
				progress.mOverallProgress, progress.mOverallTotal));
	}
}
