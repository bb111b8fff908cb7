/*
 * Runs the PluginCafe billing commands against StandInStore, whose binder answers the store's
 * billing bind, and against a local HTTP server that records each POST to /verify and replies with
 * body. start() configures the plugin with a new RSA public key and that server's URL. Purchases
 * signed with the matching private key are posted and consumed, while others are refused. Answers
 * arrive in TestApp.results as "request status payload", where 0 is success, 1 is no billing, 2 is
 * another command pending and 4 is failure.
 */
package com.velverel.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Instrumentation.ActivityResult;
import android.content.ComponentName;
import android.content.Intent;
import android.util.Base64;
import com.android.vending.billing.StandInStore;
import com.moyu.android.theastorialand_global.Coz2BActivity;
import com.sun.net.httpserver.HttpServer;
import com.velverel.TestApp;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Store billing through PluginUtils' entry points, against the stand-in store. */
@RunWith(RobolectricTestRunner.class)
public class PluginCafeTest {
    private static final String BUY = "{\"product\":\"gem\",\"plat\":\"p\",\"sid\":\"1\",\"uid\":\"u\"}";
    /**
     * Request bodies the server received, in order. The server thread appends while the test
     * thread reads, hence a CopyOnWriteArrayList.
     */
    private final List<String> posted = new CopyOnWriteArrayList<>();
    /**
     * The verify server's reply, volatile so that a change made by the test is seen on the server
     * thread. Only "success" leads to status 0.
     */
    private volatile String body = "success";
    private HttpServer server;
    private StandInStore store;
    private Coz2BActivity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which start() reads back to build verifyUrl.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/verify", ex -> {
            posted.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** The store on the device: its binder answers the billing bind. */
    private void installStore() {
        Application app = RuntimeEnvironment.getApplication();
        // The store knows only "gem", priced "$0.99".
        store = new StandInStore(app, Collections.singletonMap("gem", "$0.99"));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "Billing"), store);
    }

    /**
     * A new key pair is made on each call. The products list includes "none", which the store
     * lacks, so its price comes back empty.
     */
    private KeyPair start() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        KeyPair keys = g.generateKeyPair();
        activity = TestApp.start().get();
        PluginUtils.changeConfigs("PluginCafe", "{\"secret\":\""
                + Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP)
                + "\",\"verifyUrl\":\"http://127.0.0.1:" + server.getAddress().getPort()
                + "/verify\",\"products\":[\"gem\",\"none\"]}");
        return keys;
    }

    private interface Done {
        boolean yet() throws Exception;
    }

    /** Waits for what the store's threads, the GL thread and the UI thread do, up to 5 s. */
    private static void until(Done done) throws Exception {
        for (int i = 0; i < 500 && !done.yet(); i++) {
            Thread.sleep(10);
            TestApp.waitGL();
        }
        assertTrue(done.yet());
    }

    /** The last answer the game got. */
    private static String last() throws InterruptedException {
        TestApp.waitGL();
        List<String> r = TestApp.results();
        return r.isEmpty() ? "" : r.get(r.size() - 1);
    }

    /** cmd 0 for "gem", until the store's buy screen shows. */
    private void showBuyScreen(int requestCode) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        // A different request object, compared by identity, shows that the buy screen was launched
        // after this point.
        ShadowActivity.IntentSenderRequest before = shadow.getLastIntentSenderRequest();
        PluginUtils.sendCommand("PluginCafe", requestCode, 0, BUY);
        until(() -> shadow.getLastIntentSenderRequest() != before);
    }

    /** The buy screen's answer reaches the activity; returns the plugin's answer. */
    private String closeBuyScreen(int requestCode) throws Exception {
        // The store's result is delivered to onActivityResult under the request code the plugin
        // launched with.
        ActivityResult r = store.closeBuyScreen();
        activity.onActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode,
                r.getResultCode(), r.getResultData());
        // Waits until the latest answer belongs to this request, e.g. one starting "7 " for
        // request 7.
        until(() -> last().startsWith(requestCode + " "));
        return last();
    }

    private String buy(int requestCode, KeyPair key) throws Exception {
        showBuyScreen(requestCode);
        // Without a key the purchase stays unpaid. With one, store.pay gets its private key.
        if (key != null)
            store.pay(key.getPrivate());
        return closeBuyScreen(requestCode);
    }

    @Test
    public void configsSetUpAndQueryTheStoreThenCmd3ListsPrices() throws Exception {
        installStore();
        start();
        // Cmd 3 answers "3 0 {}" until the prices have been fetched, so it is sent again each
        // round until the answer changes.
        until(() -> {
            PluginUtils.sendCommand("PluginCafe", 3, 3, "{}");
            return !last().equals("3 0 {}");
        });
        assertEquals("3 0 {\"gem\":\"$0.99\",\"none\":\"\"}", last());
    }

    @Test
    public void unpaidBuyOrOneSignedWithAnotherKeyAnswers4AndIsNotVerified() throws Exception {
        installStore();
        start();
        assertEquals("7 4 null", buy(7, null));
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        // A key that does not match the configured public key fails like an unpaid buy, and
        // neither purchase is posted for verification.
        assertEquals("8 4 null", buy(8, g.generateKeyPair()));
        assertTrue(posted.isEmpty());
    }

    @Test
    public void paidBuyIsPostedToVerifyUrlAndConsumedOnlySuccessAnswers0() throws Exception {
        installStore();
        KeyPair keys = start();
        assertEquals("7 0 null", buy(7, keys));
        String form = posted.get(0);
        // The form holds the URL-encoded signature and purchase JSON, followed by func=google and,
        // last, the package name.
        assertTrue(form, form.startsWith("signature=") && form.contains("&response=%7B")
                && form.contains(URLEncoder.encode("\"productId\":\"gem\"", "UTF-8"))
                && form.endsWith("&func=google&package=" + activity.getPackageName()));
        // After success the store no longer owns "gem", so it can be bought again. With the server
        // now answering "fail", the second buy is posted and answers 4.
        until(() -> !store.owns("gem"));
        body = "fail";
        assertEquals("8 4 null", buy(8, keys));
        assertEquals(2, posted.size());
    }

    @Test
    public void commandWhilePendingAnswers2AndBuyWithoutProductAnswers4() throws Exception {
        installStore();
        start();
        showBuyScreen(7);
        PluginUtils.sendCommand("PluginCafe", 8, 3, "{}");
        // Cmd 3 sent while the buy for 7 is open answers 2 at once.
        assertEquals("8 2 null", last());
        assertEquals("7 4 null", closeBuyScreen(7));
        // A buy without "product" answers 4 with a JSON format reason.
        PluginUtils.sendCommand("PluginCafe", 9, 0, "{\"plat\":\"p\"}");
        assertEquals("9 4 {\"reason\":\"JSON format error\"}", last());
    }

    @Test
    public void storeWithoutBillingAnswers1NowAndLater() throws Exception {
        // No store is installed, so the buy answers 1 and a later price query also answers 1.
        start();
        PluginUtils.sendCommand("PluginCafe", 5, 0, BUY);
        until(() -> last().equals("5 1 null"));
        PluginUtils.sendCommand("PluginCafe", 6, 3, "{}");
        assertEquals("6 1 null", last());
    }
}
