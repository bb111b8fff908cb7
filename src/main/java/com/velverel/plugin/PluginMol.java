/*
 * Runs a web-based payment. sendCommand with op 0 builds a purchase URL from the configured base
 * URL and client id plus fields of the command's JSON, and shows it in a WebViewDialog on the UI
 * thread. The dialog reports back through the delegate methods: checkRedirectUrl answers the
 * request when the page reaches a success, fail or cancel page, and closeWebView answers it as a
 * user cancel. One payment can be open at a time, tracked by curRequestCode, which is -1 when
 * idle.
 */
package com.velverel.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.velverel.lib.WebViewDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginMol implements InterfacePlugin, WebViewDialog.WebViewDialogDelegate {

    /**
     * Sent as the func query parameter.
     */
    private static final String PayFunc = "mol";
    private int curRequestCode;
    private String webUrl;
    private int clientId;

    public PluginMol() {
        curRequestCode = -1;
    }

    @Override
    public void changeConfigs(JSONObject json) {
        // Keys absent from the JSON keep their earlier values; clientId is read with optInt, so a
        // non-numeric value becomes 0.
        if (json == null)
            return;
        if (json.has("purchaseUrl")) {
            try {
                webUrl = json.getString("purchaseUrl");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (json.has("clientId")) {
            clientId = json.optInt("clientId");
        }
    }

    @Override
    public void setDebugMode(boolean flag) {

    }

    @Override
    public void sendCommand(int code, int op, JSONObject json) {
        if (op == 0) {
            // 充值
            if (curRequestCode >= 0) {
                PluginUtils.onPluginResultAsync(code, 2, null);
                return;
            }
            curRequestCode = code;
            // All six keys are required; a missing one answers status 4 and frees the slot.
            try {
                final String product = json.getString("product");
                final String uid = json.getString("uid");
                final String sid = json.getString("sid");
                final String plat = json.getString("plat");
                final String ext = json.getString("ext");
                final String lan = json.getString("lan");

                // Example: clientId 7 and uid u1 give
                // "<purchaseUrl>?clientId=7&func=mol&uid=u1&product=..." with the values inserted
                // as given.
                final String requestUrl = String.format(
                        "%s?clientId=%d&func=%s&uid=%s&product=%s&plat=%s&sid=%s&ext=%s&lan=%s",
                        webUrl, clientId, PayFunc, uid, product, plat, sid, ext, lan);
                Activity act = PluginUtils.getInstance().getMainActivity();
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new WebViewDialog(act, requestUrl, PluginMol.this, true).show();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
                PluginUtils.onPluginResultAsync(code, 4, "{\"reason\":\"JSON format error\"}");
                curRequestCode = -1;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onLifeCycle(ActivityLifeCycle type, Bundle data) {

    }

    @Override
    public int getPluginFunc() {
        return 1;
    }

    @Override
    public String getPluginInfo() {
        return "SDK Version:Web Version; Platform:Android; Programmer:jdoe";
    }

    @Override
    public boolean checkRedirectUrl(String url) {
        if (url.contains("fail.html") || url.contains("cancel.html")) {
            PluginUtils.onPluginResultAsync(curRequestCode, 4, "{\"reason\":\"request format error\"}");
            curRequestCode = -1;
            return true;
        } else if (url.contains("success.html")) {
            PluginUtils.onPluginResultAsync(curRequestCode, 0, null);
            curRequestCode = -1;
            return true;
        }
        return false;
    }

    @Override
    public void closeWebView() {
        PluginUtils.onPluginResultAsync(curRequestCode, 2, "usercancel");
        curRequestCode = -1;
    }
}
