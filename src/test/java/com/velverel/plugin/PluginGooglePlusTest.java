/*
 * Drives PluginGooglePlus through PluginUtils.sendCommand with a request code, a command number
 * and a JSON argument. Each answer is read from TestApp.results() as the string "code status
 * payload". Command 4 signs in and answers with an account id, and command 3 fetches or deletes a
 * push token. Every test calls TestApp.start() before sending and TestApp.waitGL() before reading
 * results.
 */
package com.velverel.plugin;

import static com.velverel.plugin.PluginUtils.changeConfigs;
import static com.velverel.plugin.PluginUtils.sendCommand;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.iid.InstanceID;
import com.moyu.android.theastorialand_global.Coz2BActivity;
import com.velverel.TestApp;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class PluginGooglePlusTest {
    private static final String G = "PluginGooglePlus";

    /**
     * Sends one command, waits, and returns the newest result. If the command gave no answer, the
     * previous result comes back, so callers assume one answer per command.
     */
    private static String send(int code, int cmd, String json) throws Exception {
        sendCommand(G, code, cmd, json);
        TestApp.waitGL();
        return TestApp.results().get(TestApp.results().size() - 1);
    }

    @Test
    public void signInKeepsTheIdUntilLogoutOrSignout() throws Exception {
        TestApp.start();
        String first = send(1, 4, "{}");
        assertTrue(first, first.matches("1 0 \\{\"id\":\"\\d+\"\\}"));
        assertEquals(first.replace("1 0", "2 0"), send(2, 4, "{\"click\":true}"));
        assertEquals("3 0 null", send(3, 4, "{\"logout\":true}"));
        String second = send(4, 4, "{}");
        // substring(4) drops a prefix such as "4 0 ", which is four characters only while the
        // request code has one digit.
        assertNotEquals(first.substring(4), second.substring(4));
        assertEquals("5 0 null", send(5, 4, "{\"signout\":true}"));
        assertNotEquals(second.substring(4), send(6, 4, "{}").substring(4));
    }

    @Test
    public void secondSignInWhilePendingIsBusy() throws Exception {
        TestApp.start();
        // Both sign-ins are sent before waiting. The second is refused with status 2 at once,
        // while the first is answered only later, so the refusal is first in results.
        sendCommand(G, 1, 4, "{}");
        sendCommand(G, 2, 4, "{}");
        TestApp.waitGL();
        assertEquals("2 2 null", TestApp.results().get(0));
        assertTrue(TestApp.results().get(1).startsWith("1 0 {\"id\":"));
    }

    @Test
    public void signInFailsOnAConnectionErrorWithNoResolutionThenConnectsAgain() throws Exception {
        ActivityController<Coz2BActivity> app = TestApp.start();
        send(1, 4, "{}");
        app.pause().stop(); // Stop disconnects the Play services client
        // The plugin object is read by reflection from PluginUtils' private mPlugins map, keyed by
        // plugin name, so that onConnectionFailed can be called directly.
        Field plugins = PluginUtils.class.getDeclaredField("mPlugins");
        plugins.setAccessible(true);
        ((PluginGooglePlus) ((Map<?, ?>) plugins.get(PluginUtils.getInstance())).get(G))
                .onConnectionFailed(new ConnectionResult(7, null));
        // Status 7 with a null PendingIntent has no resolution, so this sign-in fails with status
        // 4 and code 1. The next sign-in connects again.
        assertEquals("2 4 {\"code\":1}", send(2, 4, "{}"));
        assertTrue(send(3, 4, "{}").startsWith("3 0 {\"id\":"));
    }

    @Test
    public void pushTokenWhileSignInConnectsAnswersBoth() throws Exception {
        TestApp.start();
        // AsyncTasks run on the calling thread, so the push token work ends within the command
        // instead of on a background executor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        changeConfigs(G, "{\"SenderId\":\"4242\"}");
        sendCommand(G, 1, 4, "{}");
        sendCommand(G, 2, 3, "{\"init\":true}");
        TestApp.waitGL();
        // Exactly two answers arrive: the push request does not drop the pending sign-in, and the
        // sign-in answer comes second.
        assertEquals(2, TestApp.results().size());
        assertTrue(TestApp.results().get(1).startsWith("1 0 {\"id\":"));
    }

    @Test
    public void pushTokenForTheSenderIdThenDeleteElseCode1() throws Exception {
        TestApp.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        changeConfigs(G, "{\"SenderId\":\"4242\"}");
        // The token is kept per sender and scope, so asking InstanceID here with sender 4242 and
        // scope "GCM" gives the token the plugin gets.
        String token = InstanceID.getInstance(RuntimeEnvironment.getApplication()).getToken("4242", "GCM", null);
        assertEquals("1 0 " + token, send(1, 3, "{\"init\":true}"));
        assertEquals("2 0 " + token, send(2, 3, "{\"delete\":true}"));
        // A command 3 with neither init nor delete answers status 1 and code 2. The size check
        // below shows each command was answered once.
        assertEquals("3 1 {\"code\":2}", send(3, 3, "{}"));
        assertEquals(3, TestApp.results().size());
    }
}
