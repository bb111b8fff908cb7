/*
 * Stand-in for the expansion-file downloader library (com.google.android.vending.expansion.downloader,
 * not served anywhere): own small replacement with only the members this project calls.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

/** The client's end of the connection to the download service. */
public interface IStub {
    Messenger getMessenger();

    void connect(Context c);

    void disconnect(Context c);
}
