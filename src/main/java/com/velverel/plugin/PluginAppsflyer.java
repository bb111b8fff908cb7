/*
 * Forwards analytics calls from the host to the AppsFlyer SDK. The constructor reads the app id
 * from resources, and changeConfigs may replace it. onLifeCycle's Create step initializes and
 * starts tracking with whichever id is set at that moment, so a config change only takes effect if
 * it arrives first. sendCommand with cmd 3 either dispatches on "callKey" or translates a named
 * "event" into an AppsFlyer event. No command ever sends a result back to the host.
 */
package com.velverel.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.velverel.plugin.helper.MoYuLog;
import com.moyu.android.theastorialand_global.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginAppsflyer implements InterfacePlugin {

    /**
     * Analytics plugin backed by the AppsFlyer SDK.
     */
    private static final String TAG_APPSFLYER = "PluginAppsflyer";
    private boolean inited = false;
    private int curRequestCode = -1;
    private Activity mContext;
    private String appId;

    public PluginAppsflyer(){

        mContext = PluginUtils.getInstance().getMainActivity();
        // Requires the main activity to be available when the plugin is constructed, because the
        // app id is read through its resources here.
        appId = mContext.getResources().getString(R.string.af_app_id);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void changeConfigs(JSONObject cfgs) {
        // Replaces the id only when the key is present; it must run before the Create lifecycle
        // call to affect init.
        if (cfgs.has("appId"))
            appId = cfgs.optString("appId");

    }

    @Override
    public void onLifeCycle(ActivityLifeCycle state, Bundle params) {
        // Only Create is handled; every other lifecycle state is ignored.
        switch (state) {
            case Create:
                MoYuLog.i("PluginTalkingDataInit");
                // Every callback is empty, so attribution and conversion data are received and
                // then discarded.
                AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
                    @Override
                    public void onInstallConversionDataLoaded(Map<String, String> conversionData) {

                    }

                    @Override
                    public void onInstallConversionFailure(String errorMessage) {

                    }

                    @Override
                    public void onAppOpenAttribution(Map<String, String> conversionData) {

                    }

                    @Override
                    public void onAttributionFailure(String errorMessage) {

                    }
                };

                // Uninstall tracking is enabled with the sender id, then the SDK is initialized
                // and tracking is started. Any exception is only printed, so a failure leaves
                // tracking unstarted without telling the host.
                try {
                    AppsFlyerLib.getInstance().enableUninstallTracking(mContext.getResources().getString(R.string.af_sender_id));
                    AppsFlyerLib.getInstance().init(appId, conversionListener);
                    AppsFlyerLib.getInstance().startTracking(mContext.getApplication());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void sendCommand(int requestCode, int cmd, JSONObject param) {

        // Only cmd 3 is handled; requestCode is never used, so the host gets no answer for any
        // command.
        if (cmd == 3) {
            // callKey:0 is set user account id info
            // callKey:5 is onEvent

            try {
                // When both keys are present, "callKey" takes precedence and "event" is ignored.
                if (param.has("callKey")) {
                    int callKey = param.getInt("callKey");
                    switch (callKey) {
                        case 0:
                            setUserInfos(param);
                            break;
                        case 5:
                            onEvent(param);
                            break;
                        default:
                            break;
                    }
                } else if (param.has("event")) {
                    String event = param.getString("event");
                    Map<String, Object> eventValue = new HashMap<String, Object>();
                    int eventType = -1;
                    // Maps the event name to a local type. Every named "Pre" event except
                    // PrePurchase lands in a case below that does nothing, so those events are
                    // dropped. Any other name falls to the default branch and is forwarded as is.
                    switch (event) {
                        case "PreUserLevel":
                            eventType = 1;
                            break;
                        case "PreTutorial":
                            eventType = 2;
                            break;
                        case "PreAchievement":
                            eventType = 3;
                            break;
                        case "PrePaymentInfo":
                            eventType = 4;
                            break;
                        case "PrePurchase":
                            eventType = 0;
                            break;
                        case "PreRegister":
                            eventType = 5;
                            break;
                        default:
                            eventType = -1;
                            break;
                    }

                    switch (eventType) {
                        // A purchase is sent as "af_purchase" with price, itemId and currency
                        // renamed to the af_ keys. optDouble yields NaN and optString yields ""
                        // when a field is missing, and those values are still tracked.
                        case 0: {
                            JSONObject params = param.getJSONObject("params");
                            eventValue.put("af_revenue", params.optDouble("price"));
                            eventValue.put("af_content_id", params.optString("itemId"));
                            eventValue.put("af_currency", params.optString("currency"));
                            AppsFlyerLib.getInstance().trackEvent(mContext, "af_purchase", eventValue);
                            // Logs at error level with the three values joined together with no
                            // separators.
                            Log.e(TAG_APPSFLYER, params.optDouble("price") +params.optString("itemId") + params.optString("currency"));
                        }
                        break;
                        case 1:

                            break;
                        case 2:

                            break;
                        case 3:
                            break;
                        case 4:

                            break;
                        case 5:
                            break;
                        default:
                            // Forwards the event under its own name with all params copied; for
                            // example {"event":"lvl","params":{"n":3}} tracks "lvl" with {n=3}. A
                            // missing "params" throws here, the outer catch prints it, and no
                            // event is sent.
                            JSONObject params = param.getJSONObject("params");
                            Iterator<String> it = params.keys();

                            while (it.hasNext()) {
                                String key = it.next();
                                eventValue.put(key, params.get(key));
                            }
                            AppsFlyerLib.getInstance().trackEvent(mContext, event, eventValue);
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    public void setUserInfos(JSONObject param) {
        // optString sends an empty string as the user id when "uid" is absent.
        AppsFlyerLib.getInstance().setCustomerUserId(param.optString("uid"));
    }

    /**
     * Tracks nothing when "eventId" is missing. If "params" is missing, the map was already
     * created before the throw, so the event is sent with an empty value map.
     */
    public void onEvent(JSONObject param) {
        String eventKey = null;
        try {
            eventKey = param.getString("eventId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, Object> eventValue = null;
        try {
            eventValue = new HashMap<String, Object>();
            JSONObject jsonObject = param.getJSONObject("params");
            Iterator<String> it = jsonObject.keys();

            while (it.hasNext()) {
                String key = it.next();
                eventValue.put(key, jsonObject.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (eventKey != null) {
            AppsFlyerLib.getInstance().trackEvent(mContext, eventKey, eventValue);
        }
    }


    @Override
    public void setDebugMode(boolean debugMode) {

    }

    @Override
    public int getPluginFunc() {
        return 8;
    }

    @Override
    public String getPluginInfo() {
        return TAG_APPSFLYER;
    }


}
