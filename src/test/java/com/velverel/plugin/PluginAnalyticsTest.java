/*
 * Sends analytics commands through PluginUtils.sendCommand and checks what reaches the AppsFlyer
 * SDK and the KInfoc log. No server answers, so the SDK keeps each event request in its cache.
 * sdkRequests polls that cache and indexes the requests by event name. The Infoc test reads back
 * the logged reports, each of which ends with the device's AppsFlyer id.
 */
package com.velverel.plugin;

import static com.velverel.plugin.PluginUtils.sendCommand;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.cache.CacheManager;
import com.appsflyer.cache.RequestCacheData;
import com.moyu.android.theastorialand_global.Coz2BActivity;
import com.moyu.android.theastorialand_global.R;
import com.velverel.TestApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PluginAnalyticsTest {
    private static final String AF = "PluginAppsflyer";

    /**
     * The event requests the SDK keeps (no server answers here), by event name. Its failed sends
     * come late on a loaded machine, and a request file still being written is read again.
     */
    private static Map<String, JSONObject> sdkRequests(Context app, int n) throws Exception {
        Map<String, JSONObject> byName = new HashMap<String, JSONObject>();
        // Polls every 50 ms for up to 600 rounds, about 30 seconds, and stops early once n
        // distinct event names are seen. A later request with the same name replaces an earlier
        // one.
        for (int i = 0; i < 600 && byName.size() < n; i++) {
            Thread.sleep(50);
            for (RequestCacheData d : CacheManager.getInstance().getCachedRequests(app)) {
                JSONObject post;
                try {
                    post = new JSONObject(d.getPostData());
                } catch (Exception e) {
                    // A file still being written fails to parse and is skipped in this round, then
                    // read again in the next.
                    continue;
                }
                if (post.has("eventName")) byName.put(post.getString("eventName"), post);
            }
        }
        return byName;
    }

    @Test
    public void appsflyerStartsWithTheAppIdAndTracksCommands() throws Exception {
        TestApp.start();
        Context app = RuntimeEnvironment.getApplication();
        // Command 1 sets the user id, later sent as appUserId. Command 2 tracks the named event
        // with its params as eventValue.
        sendCommand(AF, 1, 3, "{\"callKey\":0,\"uid\":\"u42\"}");
        sendCommand(AF, 2, 3, "{\"callKey\":5,\"eventId\":\"level\",\"params\":{\"lv\":3}}");
        // PrePurchase is sent as "af_purchase", with price, itemId and currency renamed to
        // af_revenue, af_content_id and af_currency. "Quest" keeps its name and its params.
        sendCommand(AF, 3, 3, "{\"event\":\"PrePurchase\",\"params\":{\"price\":0.99,\"itemId\":\"gem\",\"currency\":\"USD\"}}");
        sendCommand(AF, 4, 3, "{\"event\":\"Quest\",\"params\":{\"id\":\"q1\"}}");
        // Waits for the three names level, af_purchase and Quest.
        Map<String, JSONObject> sent = sdkRequests(app, 3);

        assertEquals(app.getString(R.string.af_app_id), sent.get("level").getString("appsflyerKey"));
        assertEquals("u42", sent.get("level").getString("appUserId"));
        assertEquals(3, new JSONObject(sent.get("level").getString("eventValue")).getInt("lv"));
        JSONObject purchase = new JSONObject(sent.get("af_purchase").getString("eventValue"));
        assertEquals(0.99, purchase.getDouble("af_revenue"), 0);
        assertEquals("gem", purchase.getString("af_content_id"));
        assertEquals("USD", purchase.getString("af_currency"));
        assertEquals("q1", new JSONObject(sent.get("Quest").getString("eventValue")).getString("id"));
    }

    @Test
    public void infocReportsWithTheAppsflyerIdUntilUnInit() throws Exception {
        ActivityController<Coz2BActivity> c = TestApp.start();
        sendCommand("PluginInfoc", 1, 3, "{\"data\":\"gem_1\"}");
        // Tearing down the activity logs game_pause and game_exit. After cmd 5, the gem_2 recharge
        // logs nothing.
        c.pause().stop().destroy();
        sendCommand("PluginInfoc", 2, 5, "{}");
        sendCommand("PluginInfoc", 3, 3, "{\"data\":\"gem_2\"}");

        // Every expected report ends with " device=" and the SDK's id for the app, so that suffix
        // is built once and reused.
        String id = " device=" + AppsFlyerLib.getInstance().getAppsFlyerUID(RuntimeEnvironment.getApplication());
        List<String> reports = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("KInfoc")) {
            reports.add(item.msg);
        }
        assertEquals("[game_resume null" + id + ", warofsummoners_recharge gem_1" + id
                + ", game_pause null" + id + ", game_exit null" + id + "]", reports.toString());
    }
}
