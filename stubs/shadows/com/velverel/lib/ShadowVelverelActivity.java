/*
 * Stand-in for the game's native side (the Lua game's C++ is not here): Robolectric runs these in
 * place of VelverelActivity's native methods. Each call is printed and kept for tests.
 */
package com.velverel.lib;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(VelverelActivity.class)
public class ShadowVelverelActivity extends ShadowActivity {
	public static final List<Integer> ALERTS = new CopyOnWriteArrayList<Integer>();
	public static final List<String> EVENTS = new CopyOnWriteArrayList<String>();

	@Implementation
	protected static void alertCallback(int id) {
		System.out.println("native alertCallback(" + id + ")");
		ALERTS.add(id);
	}

	@Implementation
	protected static void sendEvent(int type, int id, String strMsg) {
		System.out.println("native sendEvent(" + type + ", " + id + ", " + strMsg + ")");
		EVENTS.add(type + " " + id + " " + strMsg);
	}
}
