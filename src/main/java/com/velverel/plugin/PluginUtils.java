package com.velverel.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;

/**
 * Creates the plugins this build ships and joins them to the activity and to the game's native
 * side. Plugins answer the game through onPluginResultAsync, on the GL thread.
 */
public class PluginUtils {
    private static final String TAG = "PluginUtils";
    private static PluginUtils mInstance = null;

    private Activity mActivity;
    private Cocos2dxGLSurfaceView mGLView;
    // plugins by class name, in creation order
    private final Map<String, InterfacePlugin> mPlugins = new LinkedHashMap<String, InterfacePlugin>();
    private final Map<Integer, InterfacePlugin> mRequestCodes = new HashMap<Integer, InterfacePlugin>();

    public static PluginUtils getInstance() {
        if (mInstance == null) {
            mInstance = new PluginUtils();
        }
        return mInstance;
    }

    public void onCreate(Activity activity, Cocos2dxGLSurfaceView glView, Bundle state) {
        mActivity = activity;
        mGLView = glView;
        mPlugins.clear();
        mRequestCodes.clear();
        // AppsFlyer starts before PluginInfoc, which reads its id at Create.
        InterfacePlugin[] plugins = {new PluginApkObb(), new PluginCafe(), new PluginGooglePlus(),
                new PluginAppsflyer(), new PluginInfoc(), new PluginMol(), new PluginPaypal()};
        for (InterfacePlugin plugin : plugins) {
            mPlugins.put(plugin.getClass().getSimpleName(), plugin);
        }
        onLifeCycle(InterfacePlugin.ActivityLifeCycle.Create, state);
    }

    public void onLifeCycle(InterfacePlugin.ActivityLifeCycle state, Bundle params) {
        for (InterfacePlugin plugin : mPlugins.values()) {
            plugin.onLifeCycle(state, params);
        }
    }

    /**
     * Returns true when a plugin registered this request code and took the result.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        InterfacePlugin plugin = mRequestCodes.get(requestCode);
        if (plugin == null) {
            return false;
        }
        plugin.onActivityResult(requestCode, resultCode, data);
        return true;
    }

    public Activity getMainActivity() {
        return mActivity;
    }

    /**
     * Results for the returned code go to the plugin.
     */
    public int registerRequestCode(InterfacePlugin plugin, int code) {
        mRequestCodes.put(code, plugin);
        return code;
    }

    public void runOnGLThread(Runnable runnable) {
        mGLView.queueEvent(runnable);
    }

    public static void onPluginResultAsync(final int requestCode, final int code, final String msg) {
        getInstance().runOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeOnPluginResult(requestCode, code, msg);
            }
        });
    }

    private static native void nativeOnPluginResult(int requestCode, int code, String msg);

    // Entry points for the game's native side. A plugin is named by its class name.

    public static void changeConfigs(String pluginName, String json) {
        InterfacePlugin plugin = getPlugin(pluginName);
        if (plugin != null) {
            plugin.changeConfigs(toJson(json));
        }
    }

    public static void sendCommand(String pluginName, int requestCode, int cmd, String json) {
        InterfacePlugin plugin = getPlugin(pluginName);
        if (plugin != null) {
            plugin.sendCommand(requestCode, cmd, toJson(json));
        }
    }

    public static int getPluginFunc(String pluginName) {
        InterfacePlugin plugin = getPlugin(pluginName);
        return plugin == null ? 0 : plugin.getPluginFunc();
    }

    public static String getPluginInfo(String pluginName) {
        InterfacePlugin plugin = getPlugin(pluginName);
        return plugin == null ? null : plugin.getPluginInfo();
    }

    public static void setDebugMode(boolean flag) {
        for (InterfacePlugin plugin : getInstance().mPlugins.values()) {
            plugin.setDebugMode(flag);
        }
    }

    private static InterfacePlugin getPlugin(String pluginName) {
        InterfacePlugin plugin = getInstance().mPlugins.get(pluginName);
        if (plugin == null) {
            Log.e(TAG, "no plugin " + pluginName);
        }
        return plugin;
    }

    // Missing or bad JSON reaches the plugin as an empty object.
    private static JSONObject toJson(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            Log.e(TAG, "bad json " + json);
            return new JSONObject();
        }
    }
}
