/*
 * The host's part of the start command (`mvn -q test -Dtest=StartApp`): Robolectric stands for the
 * device. It starts Coz2BActivity, answers the phone-state request as a user who allows it, prints
 * the device info and what the engine stand-in received, then closes the activity.
 */
package com.velverel;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;

import com.moyu.android.theastorialand_global.Coz2BActivity;
import com.velverel.lib.ShadowVelverelActivity;
import com.velverel.lib.VelverelActivity;
import com.velverel.plugin.ShadowPluginUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		ActivityController<Coz2BActivity> app = Robolectric.buildActivity(Coz2BActivity.class)
				.create().start().resume().visible();
		shadowOf(Looper.getMainLooper()).idle();
		String[] asked = shadowOf(app.get()).getLastRequestedPermission().requestedPermissions;
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
		app.get().onRequestPermissionsResult(10, asked, new int[] {PackageManager.PERMISSION_GRANTED});
		System.out.println("asked " + String.join(",", asked) + ": allowed");
		System.out.println("getDeviceInfo(): " + VelverelActivity.getDeviceInfo());
		System.out.println("getDeviceId_2(): " + VelverelActivity.getDeviceId_2());
		app.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("engine results: " + ShadowPluginUtils.RESULTS + ", alerts: "
				+ ShadowVelverelActivity.ALERTS + ", events: " + ShadowVelverelActivity.EVENTS);
	}
}
