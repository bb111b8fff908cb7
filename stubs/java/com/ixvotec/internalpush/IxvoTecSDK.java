/*
 * Replacement for the game maker's own report SDK entry (com.ixvotec.internalpush.IxvoTecSDK),
 * not served anywhere: the SDK is live from start-up; after unInit it records no more reports.
 */
package com.ixvotec.internalpush;

public final class IxvoTecSDK {
    private static volatile boolean inited = true;

    private IxvoTecSDK() {
    }

    public static void unInit() {
        inited = false;
    }

    public static boolean isInited() {
        return inited;
    }
}
