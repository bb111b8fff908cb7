/*
 * Exercises local notifications scheduled through VelverelActivity, the receivers that show them
 * and push messages, plus the token refresh path. Local notifications live in
 * "local_notification.xml" as a count "n" and entries "n0", "n1" and so on, each holding the
 * trigger time, a tab and the text. Only the soonest entry is armed as an alarm. When it fires,
 * LocalNotificationReceiver shows it, the count drops by one and the next entry is armed.
 */
package com.velverel.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Collections;

import com.appsflyer.AppsFlyerProperties;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.moyu.android.theastorialand_global.Coz2BActivity;
import com.velverel.TestApp;
import com.velverel.plugin.b2.afutil.MyInstanceIDListenerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
	/**
	 * A fixed wall clock for each test, so queued trigger times can be asserted exactly as T plus
	 * the delay.
	 */
	private static final long T = 1800000000000L;
	private Context app;
	private ShadowAlarmManager alarms;
	private NotificationManager nm;

	@Before
	public void start() {
		app = TestApp.start().get();
		SystemClock.setCurrentTimeMillis(T); // the app's clock starts near 0 here
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private SharedPreferences queue() {
		return app.getSharedPreferences("local_notification.xml", Context.MODE_PRIVATE);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent saved(PendingIntent p) {
		return shadowOf(p).getSavedIntent();
	}

	private String shown(int id) {
		Notification n = shadowOf(nm).getNotification(id);
		return n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TITLE) + "|"
				+ n.extras.getCharSequence(Notification.EXTRA_TEXT) + "|"
				+ saved(n.contentIntent).getComponent().getClassName();
	}

	@Test
	public void localNotificationQueue() {
		// Delays are in seconds, so 200 becomes T + 200000 ms. Entries are stored latest first: n0
		// is "c", and the soonest, "a", comes last and is the only alarm armed.
		VelverelActivity.postNotification(200, "b");
		VelverelActivity.postNotification(100, "a");
		VelverelActivity.postNotification(3000000, "c"); // beyond 24 days of milliseconds in an int
		SharedPreferences q = queue();
		assertEquals(3, q.getInt("n", 0));
		// 3000000 seconds is 3000000000 ms, above Integer.MAX_VALUE (2147483647), and the stored
		// time still equals the full long sum.
		assertEquals((T + 3000000000L) + "\tc", q.getString("n0", null));
		assertEquals((T + 200000) + "\tb", q.getString("n1", null));
		assertEquals((T + 100000) + "\ta", q.getString("n2", null));
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm first = alarms.peekNextScheduledAlarm();
		assertEquals("a", saved(first.operation).getStringExtra("content"));
		assertEquals(T + 100000, first.triggerAtTime);

		// the alarm fires: the receiver posts "a" and arms "b"
		alarms.fireAlarm(first);
		idle();
		// The posted notification has id 0 and carries the app title and the queued text, and
		// tapping it opens Coz2BActivity.
		assertEquals("Astoria Land|a|" + Coz2BActivity.class.getName(), shown(0));
		assertEquals(2, q.getInt("n", 0));
		Intent next = saved(alarms.peekNextScheduledAlarm().operation);
		assertEquals("b", next.getStringExtra("content"));
		assertEquals(1, next.getIntExtra("num", 0));

		VelverelActivity.clearLocalNotification();
		// Clearing leaves only the "localClass" key, cancels the alarm and removes every shown
		// notification.
		assertEquals(Collections.singleton("localClass"), q.getAll().keySet());
		assertNull(alarms.peekNextScheduledAlarm());
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void receiverIgnoresOtherClass() {
		VelverelActivity.postNotification(10, "a");
		Intent i = saved(alarms.peekNextScheduledAlarm().operation);
		// When the "class" extra names another class, the receiver shows nothing.
		i.putExtra("class", "com.example.Other");
		new LocalNotificationReceiver().onReceive(app, i);
		assertEquals(0, shadowOf(nm).size());
	}

	/**
	 * Sends a broadcast shaped like a push delivery to this package, with optional message_type
	 * and class extras. It then runs the main looper so the receiver finishes.
	 */
	private void push(String type, String cls) {
		Intent i = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
		if (type != null) i.putExtra("message_type", type);
		if (cls != null) i.putExtra("class", cls);
		app.sendBroadcast(i.putExtra("message", "Hello").putExtra("title", "Event"));
		idle();
	}

	@Test
	public void pushMessage() {
		push(null, null);
		// Without a class extra the tap opens Coz2BActivity, and a class extra picks the activity
		// instead. The second push replaces the first under the same id 0.
		assertEquals("Event|Hello|" + Coz2BActivity.class.getName(), shown(0));
		push(null, VelverelActivity.class.getName());
		assertEquals("Event|Hello|" + VelverelActivity.class.getName(), shown(0));
	}

	@Test
	public void pushDeletedShowsNothing() {
		// A deleted-messages type shows nothing, even though message and title are present.
		push(GoogleCloudMessaging.MESSAGE_TYPE_DELETED, null);
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void tokenRefreshReachesAppsFlyer() throws Exception {
		// After the service starts, the token fetched here for the same sender id must appear
		// within the uninstall token stored in AppsFlyer's properties.
		Robolectric.buildService(MyInstanceIDListenerService.class).create().startCommand(0, 1);
		String token = InstanceID.getInstance(app).getToken(app.getString(
				com.moyu.android.theastorialand_global.R.string.af_sender_id), "GCM", null);
		assertNotNull(token);
		assertTrue(AppsFlyerProperties.getInstance().getString("afUninstallToken").contains(token));
	}
}
