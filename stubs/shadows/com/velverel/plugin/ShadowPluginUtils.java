/*
 * Stand-in for the game's native side (the Lua game's C++ is not here): Robolectric runs this in
 * place of PluginUtils' native result callback. Each result is printed and kept for tests as
 * "requestCode code msg".
 */
package com.velverel.plugin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PluginUtils.class)
public class ShadowPluginUtils {
    public static final List<String> RESULTS = new CopyOnWriteArrayList<String>();

    @Implementation
    protected static void nativeOnPluginResult(int requestCode, int code, String msg) {
        System.out.println("native onPluginResult(" + requestCode + ", " + code + ", " + msg + ")");
        RESULTS.add(requestCode + " " + code + " " + msg);
    }
}
