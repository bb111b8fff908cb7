/*
 * Replacement for the game maker's own report SDK (com.ixvotec.kinfoc.report.KInfocReportManager),
 * not served anywhere: records each report, with the device id it was given, to the log under
 * the tag "KInfoc" ("<event> <data> device=<id>"); records nothing after IxvoTecSDK.unInit.
 */
package com.ixvotec.kinfoc.report;

import android.util.Log;

import com.ixvotec.internalpush.IxvoTecSDK;

public final class KInfocReportManager {
    private static volatile String appsflyerDeviceId;

    private KInfocReportManager() {
    }

    public static void setAppsflyerDeviceId(String id) {
        appsflyerDeviceId = id;
    }

    public static synchronized void report(String event, String data) {
        if (IxvoTecSDK.isInited()) {
            Log.i("KInfoc", event + " " + data + " device=" + appsflyerDeviceId);
        }
    }
}
