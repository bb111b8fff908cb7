/*
 * Opens the web payment page of PluginMol and PluginPaypal with command 0, then checks how page
 * loads, the close button and bad input turn into answers in TestApp.results(). open() configures
 * the purchase address, sends ORDER and returns the WebView found in the newest dialog.
 * pageStarts() then reports an address to that WebView's client, as if the page had navigated
 * there, which is how the plugins learn the outcome.
 */
package com.velverel.plugin;

import static com.velverel.plugin.PluginUtils.changeConfigs;
import static com.velverel.plugin.PluginUtils.sendCommand;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;

import com.moyu.android.theastorialand_global.R;
import com.velverel.TestApp;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PluginWebPayTest {
    private static final String ORDER =
            "{\"product\":\"gem\",\"uid\":\"u1\",\"sid\":\"s1\",\"plat\":\"android\",\"ext\":\"x\",\"lan\":\"en\"}";

    /** Opens the payment page through cmd 0 and checks its address. */
    private static WebView open(String plugin, int code) throws Exception {
        changeConfigs(plugin, "{\"purchaseUrl\":\"https://pay.test/buy\",\"clientId\":7}");
        sendCommand(plugin, code, 0, ORDER);
        TestApp.waitGL();
        WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.webview);
        // Each plugin puts its own name in the func parameter. The expected query order differs
        // from the key order of ORDER, so the plugin fixes that order itself.
        String func = plugin.equals("PluginMol") ? "mol" : "paypal";
        assertEquals("https://pay.test/buy?clientId=7&func=" + func
                + "&uid=u1&product=gem&plat=android&sid=s1&ext=x&lan=en", shadowOf(page).getLastLoadedUrl());
        return page;
    }

    private static void pageStarts(WebView page, String url) throws Exception {
        // Calls the WebView client's onPageStarted directly, then waits so that any answer it
        // produces is already in results.
        shadowOf(page).getWebViewClient().onPageStarted(page, url, null);
        TestApp.waitGL();
    }

    private static void successAndBusy(String plugin) throws Exception {
        TestApp.start();
        WebView page = open(plugin, 1);
        // A second order sent while the page is still open is refused with status 2 before the
        // first one is paid.
        sendCommand(plugin, 2, 0, ORDER);
        pageStarts(page, "https://pay.test/success.html");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The busy answer comes before the success answer, because the second order was refused at
        // once while the first waited for the page.
        assertEquals(Arrays.asList("2 2 null", "1 0 null"), TestApp.results());
    }

    @Test
    public void molPageSuccessAndBusy() throws Exception {
        successAndBusy("PluginMol");
    }

    @Test
    public void paypalPageSuccessAndBusy() throws Exception {
        successAndBusy("PluginPaypal");
    }

    @Test
    public void failCancelCloseAndBadJson() throws Exception {
        TestApp.start();
        // A page starting at fail.html, or at cancel.html even with a query, answers status 4 with
        // the request format error reason.
        pageStarts(open("PluginMol", 1), "https://pay.test/fail.html");
        pageStarts(open("PluginPaypal", 2), "https://pay.test/cancel.html?x=1");
        open("PluginMol", 3);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.close).performClick();
        TestApp.waitGL();
        // An order that lacks uid, sid and the other fields is refused with status 4 and a JSON
        // format error, and no further answer follows.
        sendCommand("PluginPaypal", 4, 0, "{\"product\":\"gem\"}");
        TestApp.waitGL();
        String format = "{\"reason\":\"request format error\"}";
        assertEquals(Arrays.asList("1 4 " + format, "2 4 " + format, "3 2 usercancel",
                "4 4 {\"reason\":\"JSON format error\"}"), TestApp.results());
        assertFalse(dialog.isShowing());
    }
}
