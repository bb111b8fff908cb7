/*
 * Turns an incoming GCM data message into a system notification that opens an activity when
 * tapped. The title comes from the message or falls back to the app label. The target activity
 * comes from the message's "class" extra or defaults to Coz2BActivity in the app's own package.
 * Before Honeycomb the notification is filled in through the legacy API by reflection; later
 * versions use Notification.Builder. Every post uses id 0, so a new message replaces the one
 * already shown.
 */
package com.velverel.lib;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.moyu.android.theastorialand_global.R;

import java.lang.reflect.Method;

public class Coz2BGCMReceiver extends BroadcastReceiver {
	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {
	    Bundle extras = intent.getExtras();
	    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
	    
	    String messageType = gcm.getMessageType(intent);

	    // Only messages that carry extras are handled; message and title can still be null if
	    // those keys are absent.
	    if(!extras.isEmpty() )
	    {
	    	String message = intent.getStringExtra("message");
	    	String title = intent.getStringExtra("title");
	    	// Only plain data messages are shown; other GCM types, such as deleted or send-error
	    	// events, are dropped.
	    	if(GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType))
	    	{
	    		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	        	int num = 0;
	        	Notification notification = null;

		    	// Used only if the package lookup below fails; on success the name is rebuilt from
		    	// the real package name.
		    	String oc = "com.moyu.android.theastorialand_global.Coz2BActivity";		    	
		    	try {
		    		PackageManager pm = context.getPackageManager();
		            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), 0);
		            // A title sent in the message wins; otherwise the app label is used.
		            title = title != null ? title : (String) pm.getApplicationLabel(ai);
		            oc = context.getPackageName() + ".Coz2BActivity";
				} catch (PackageManager.NameNotFoundException e) {
				}
		    	// An explicit "class" extra overrides both defaults.
		    	if (intent.hasExtra("class")) {
		    		oc = intent.getStringExtra("class");
		    	}

		    	Class<?> customActivityClass;
		    	try {
		    		customActivityClass = Class.forName(oc);
		    	} catch (ClassNotFoundException e1) {
		    		// If the named class cannot be loaded, no notification is posted at all.
		    		return;
		    	}
		    	Intent resultIntent = new Intent(context, customActivityClass);
	    		// Request code 0 with FLAG_UPDATE_CURRENT means notifications for the same target
	    		// class share one PendingIntent instead of creating new ones.
	    		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

	    		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
					notification = new Notification();
					notification.tickerText = message;
			        notification.icon = R.mipmap.notify_icon;
			        notification.defaults = Notification.DEFAULT_SOUND;

					// setLatestEventInfo is looked up by reflection since it is gone from newer SDKs
					try
					{
	    	    		// Any failure here is swallowed, and the notification is still posted with
	    	    		// only its ticker, icon and sound.
	    	    		Method deprecatedMethod = notification.getClass().getDeclaredMethod(
						"setLatestEventInfo",
						Context.class, CharSequence.class, CharSequence.class,
						PendingIntent.class
						);
						deprecatedMethod.invoke(notification, context, title, message, contentIntent);
					} catch (Exception e) {
					}
				} else {
					Notification.Builder builder = new Notification.Builder(context);
			        builder.setContentIntent(contentIntent);
			        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon);
			        builder.setLargeIcon(bm);
			        builder.setSmallIcon(R.mipmap.notify_icon);
			        builder.setTicker(message);
			        builder.setDefaults(Notification.DEFAULT_SOUND);
			        
			        builder.setContentTitle(title);
			        builder.setContentText(message);

			        // This branch runs only on Honeycomb and later, so the check holds. Jelly Bean
			        // and later add a big-text style so long messages can expand. Older versions
			        // use getNotification, because build() needs API 16.
			        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			        	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			        		builder.setStyle(new Notification.BigTextStyle().bigText(message));
			        		notification = builder.build();
						} else {
							notification = builder.getNotification();
						}
					}
		        }
				
				// The id is always 0, so each post replaces the previous notification from this
				// receiver.
				mNotificationManager.notify(num, notification);
	    	}
	    }
	}
}
