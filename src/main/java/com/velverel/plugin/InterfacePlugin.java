package com.velverel.plugin;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * What every plugin offers to PluginUtils. The game drives a plugin through configs and commands,
 * and the activity hands it its lifecycle and activity results.
 */
public interface InterfacePlugin {

    enum ActivityLifeCycle {
        Create, Start, Resume, Pause, Stop, Save, Destroy
    }

    void setDebugMode(boolean debugMode);

    void changeConfigs(JSONObject cfgs);

    void sendCommand(int requestCode, int cmd, JSONObject param);

    int getPluginFunc();

    String getPluginInfo();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onLifeCycle(ActivityLifeCycle state, Bundle params);
}
