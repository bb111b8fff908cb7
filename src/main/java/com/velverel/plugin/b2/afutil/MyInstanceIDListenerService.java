/*
 * Reacts to an Instance ID token refresh by reading the sender id from the main activity's
 * resources, requesting a new token for that sender and passing any non-null token to AppsFlyer,
 * while a failure is only logged.
 */
package com.velverel.plugin.b2.afutil;

import android.app.Activity;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.velverel.plugin.PluginUtils;
import com.google.android.gms.iid.InstanceID;
import com.google.android.gms.iid.InstanceIDListenerService;
import com.moyu.android.theastorialand_global.R;

public class MyInstanceIDListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        // The activity is dereferenced right away, so PluginUtils must already hold a main
        // activity when a refresh arrives.
        Activity activity = PluginUtils.getInstance().getMainActivity();
        String SenderId = activity.getResources().getString(R.string.af_sender_id);
        InstanceID instanceID = InstanceID.getInstance(getApplicationContext());
        String FCM_token = null;
        try{
            FCM_token = instanceID.getToken(SenderId, "GCM", null);
            if(FCM_token!= null){
                // hand the push token to AppsFlyer for uninstall tracking
                AppsFlyerLib.getInstance().updateServerUninstallToken(getApplicationContext(), FCM_token);
            }
        }catch (Throwable t){
            Log.e("MyInstanceIdService", "onTokenRefresh: Couldn't get the refreshed token.", t);
        }
    }
}
