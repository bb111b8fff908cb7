/*
 * Replacement for the game maker's own report SDK (com.ixvotec.kinfoc.report.UnityInfocUtil),
 * not served anywhere: reports the game's resume, pause and exit.
 */
package com.ixvotec.kinfoc.report;

public final class UnityInfocUtil {
    private UnityInfocUtil() {
    }

    public static void onResume() {
        KInfocReportManager.report("game_resume", null);
    }

    public static void onPause() {
        KInfocReportManager.report("game_pause", null);
    }

    public static void onGameExit() {
        KInfocReportManager.report("game_exit", null);
    }
}
