/*
 * Robolectric tests of the launcher activity's start-up. They check the device-info JSON
 * VelverelActivity builds, and how the answer to the phone-state permission picks the device id.
 * They also check how PluginUtils passes lifecycle events and registered activity results on to
 * plugins. Each test drives a Coz2BActivity through the controller that TestApp.start returns,
 * then reads static state.
 */
package com.velverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.moyu.android.theastorialand_global.Coz2BActivity;
import com.velverel.lib.VelverelActivity;
import com.velverel.plugin.InterfacePlugin;
import com.velverel.plugin.PluginUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
	/**
	 * The one permission asked for at start; tests grant or deny it through the shadow
	 * application.
	 */
	private static final String[] PHONE = {Manifest.permission.READ_PHONE_STATE};

	private static String deviceId() throws Exception {
		// getDeviceInfo is static, so no activity reference is needed.
		return new JSONObject(VelverelActivity.getDeviceInfo()).getString("deviceId");
	}

	@Test
	public void deviceInfoFromChannelAndDeviceIdAfterThePermissionAnswer() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Both ids are set before the start so the test can tell which one is chosen: the IMEI
		// after a grant, ANDROID_ID after a denial.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id");
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("imei");
		ActivityController<Coz2BActivity> controller = TestApp.start();
		Coz2BActivity activity = controller.get();

		JSONObject info = new JSONObject(VelverelActivity.getDeviceInfo());
		for (String key : new String[] {"platform", "country", "language", "model", "version", "name", "channel"}) {
			assertTrue(key, info.has(key));
		}
		assertEquals("android", info.getString("platform"));
		assertEquals("Astoria Land", info.getString("name"));
		assertEquals(app.getPackageName(), info.getString("channel"));
		assertEquals(4, info.getInt("loginType"));
		assertEquals(1, info.getInt("scriptVersion"));
		assertEquals("1", info.getString("obbCheck"));
		// Without an earlier grant, the start has already requested the phone-state permission.
		assertEquals(PHONE[0], shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PHONE);
		// No permission dialog appears under Robolectric, so the answer is given by calling the
		// callback directly.
		activity.onRequestPermissionsResult(10, PHONE, new int[] {PackageManager.PERMISSION_GRANTED});
		assertEquals("imei", deviceId());
		// getDeviceId_2 must agree with the id in the device info.
		assertEquals("imei", VelverelActivity.getDeviceId_2());

		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PHONE);
		controller = TestApp.start();
		Object asked = shadowOf(controller.get()).getLastRequestedPermission();
		controller.get().onRequestPermissionsResult(10, PHONE, new int[] {PackageManager.PERMISSION_DENIED});
		assertEquals("android-id", deviceId());
		// A resume could run the permission check again. The same request object afterwards shows
		// no second request was made.
		controller.pause().resume(); // a denial is not asked again on the next resume
		assertSame(asked, shadowOf(controller.get()).getLastRequestedPermission());
	}

	@Test
	public void grantedBeforeResumeWithoutIdsFallsBackToAStoredUuid() throws Exception {
		// Granted, yet no IMEI or ANDROID_ID is set, so the id falls back to one starting with UU.
		// A second start must give the same id, which shows it is kept rather than made again.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PHONE);
		TestApp.start();
		String id = deviceId();
		assertTrue(id, id.startsWith("UU"));
		TestApp.start();
		assertEquals(id, deviceId());
	}

	/**
	 * Records lifecycle state names and activity result codes in call order; its other methods do
	 * nothing.
	 */
	private static class Recorder implements InterfacePlugin {
		final List<String> calls = new ArrayList<String>();
		public void setDebugMode(boolean debugMode) {}
		public void changeConfigs(JSONObject cfgs) {}
		public void sendCommand(int requestCode, int cmd, JSONObject param) {}
		public int getPluginFunc() { return 0; }
		public String getPluginInfo() { return "Recorder"; }
		public void onActivityResult(int requestCode, int resultCode, Intent data) { calls.add("result " + requestCode); }
		public void onLifeCycle(ActivityLifeCycle state, Bundle params) { calls.add(state.name()); }
	}

	@SuppressWarnings("unchecked")
	@Test
	public void lifecycleAndRegisteredResultsReachThePlugins() throws Exception {
		ActivityController<Coz2BActivity> controller = TestApp.start();
		// mPlugins is private, so reflection is used to count the plugins and to add the recorder.
		Field plugins = PluginUtils.class.getDeclaredField("mPlugins");
		plugins.setAccessible(true);
		Map<String, InterfacePlugin> all = (Map<String, InterfacePlugin>) plugins.get(PluginUtils.getInstance());
		assertEquals(7, all.size());
		assertEquals(24, PluginUtils.getPluginFunc("PluginGooglePlus"));
		// An unknown plugin name gives null instead of throwing.
		assertEquals(null, PluginUtils.getPluginInfo("NoSuchPlugin"));
		Recorder recorder = new Recorder();
		// Added after Create has run, so the recorder's first event is Pause.
		all.put("Recorder", recorder);

		controller.pause().saveInstanceState(new Bundle()).stop().restart().resume();
		int code = PluginUtils.getInstance().registerRequestCode(recorder, 77);
		// Only code 77 is registered, so the result for 78 reaches no plugin and PluginUtils
		// reports false for it.
		controller.get().onActivityResult(code, 0, null);
		controller.get().onActivityResult(78, 0, null);
		assertFalse(PluginUtils.getInstance().onActivityResult(78, 0, null));
		controller.pause().stop().destroy();
		// Save follows Pause, and restart produces Start then Resume.
		assertEquals("[Pause, Save, Stop, Start, Resume, result 77, Pause, Stop, Destroy]", recorder.calls.toString());
	}
}
