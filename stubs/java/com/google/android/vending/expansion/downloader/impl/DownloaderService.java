/*
 * Stand-in for the expansion-file downloader library (com.google.android.vending.expansion.downloader,
 * not served anywhere): own small replacement with only the members this project calls.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

/**
 * Base of the app's download service. Started, it asks the licence server for the files'
 * addresses; the licence server can't be had, and its stand-in here always refuses, so the state
 * becomes STATE_FAILED_UNLICENSED. Bound clients get each state; the last one is kept on disk.
 */
public class DownloaderService extends Service {
    private static final String PREFS = "expansion_downloader";
    private static final String KEY_STATE = "state";

    private IDownloaderClient mClient;
    private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DownloaderServiceMarshaller.MSG_CLIENT_UPDATED) {
                mClient = DownloaderClientMarshaller.CreateProxy(msg.replyTo);
                mClient.onDownloadStateChanged(getRecordedState(DownloaderService.this));
            }
        }
    });

    /** The last state recorded (STATE_COMPLETED once a download has finished). */
    public static int getRecordedState(Context c) {
        return c.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getInt(KEY_STATE, IDownloaderClient.STATE_IDLE);
    }

    private void setState(int state) {
        getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_STATE, state).apply();
        if (mClient != null) {
            mClient.onDownloadStateChanged(state);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        setState(IDownloaderClient.STATE_FETCHING_URL);
        // Stand-in for the licence server's answer: always a refusal, so no address to fetch.
        setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }
}
