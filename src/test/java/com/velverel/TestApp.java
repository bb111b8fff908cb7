package com.velverel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.moyu.android.theastorialand_global.Coz2BActivity;
import com.velverel.lib.ShadowVelverelActivity;
import com.velverel.plugin.ShadowPluginUtils;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Starts the app as the launcher does and waits for the engine stand-in's GL thread. */
public final class TestApp {
	private static ActivityController<Coz2BActivity> last;

	public static ActivityController<Coz2BActivity> start() {
		if (last != null && !last.get().isDestroyed()) last.pause().stop().destroy();
		ShadowLog.clear();
		ShadowPluginUtils.RESULTS.clear();
		ShadowVelverelActivity.ALERTS.clear();
		last = Robolectric.buildActivity(Coz2BActivity.class).create().start().resume().visible();
		shadowOf(Looper.getMainLooper()).idle();
		return last;
	}

	/** Runs what the GL and UI threads have queued, a few rounds since each may post to the other. */
	public static void waitGL() throws InterruptedException {
		for (int i = 0; i < 3; i++) {
			CountDownLatch done = new CountDownLatch(1);
			Cocos2dxGLSurfaceView.getInstance().queueEvent(done::countDown);
			done.await(10, TimeUnit.SECONDS);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	public static List<String> results() {
		return ShadowPluginUtils.RESULTS;
	}
}
