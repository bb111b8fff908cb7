/*
 * Replacement for the game maker's own report SDK (com.ixvotec.internalpush.CMPPromotion),
 * not served anywhere: hands a game event and its data to the report recorder.
 */
package com.ixvotec.internalpush;

import com.ixvotec.kinfoc.report.KInfocReportManager;

public final class CMPPromotion {
    private CMPPromotion() {
    }

    public static void reportData(String event, String data) {
        KInfocReportManager.report(event, data);
    }
}
