/*
 * Stand-in for the expansion-file downloader library (com.google.android.vending.expansion.downloader,
 * not served anywhere): own small replacement with only the members this project calls.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/** What a client asks of the download service. */
public interface IDownloaderService {
    /** Gives the service the messenger to which it sends state and progress. */
    void onClientUpdated(Messenger clientMessenger);
}
