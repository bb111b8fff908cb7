/*
 * Stand-in for the expansion-file downloader library (com.google.android.vending.expansion.downloader,
 * not served anywhere): own small replacement with only the members this project calls.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/** Turns IDownloaderService calls into messages to the service's messenger. */
public class DownloaderServiceMarshaller {
    /** Message to the service; replyTo is the client's messenger. */
    public static final int MSG_CLIENT_UPDATED = 1;

    public static IDownloaderService CreateProxy(final Messenger service) {
        return new IDownloaderService() {
            @Override
            public void onClientUpdated(Messenger clientMessenger) {
                Message msg = Message.obtain(null, MSG_CLIENT_UPDATED);
                msg.replyTo = clientMessenger;
                try {
                    service.send(msg);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };
    }
}
