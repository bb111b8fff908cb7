/*
 * Posts a scheduled local notification and then arms the alarm for the next one. A broadcast is
 * acted on only when its "class" extra equals the "localClass" stored in local_notification.xml.
 * The notification opens that activity class and is posted with the "num" extra as its id. The
 * same preferences hold a stack: "n" is the count, and entries "n0" to "n{n-1}" each hold a time
 * and content separated by a tab. After posting, the top entry is popped and an alarm is set for
 * the entry below it, using this same receiver with num+1.
 */
package com.velverel.lib;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.lang.reflect.Method;

import com.moyu.android.theastorialand_global.R;

public class LocalNotificationReceiver extends BroadcastReceiver{
    @SuppressLint("NewApi")
    @Override
    public void onReceive(Context context, Intent intent) {
        String theClass = intent.getStringExtra("class");
        SharedPreferences prefs = context.getSharedPreferences("local_notification.xml", Context.MODE_PRIVATE);
        String localClass = prefs.getString("localClass", "");
        // A missing "class" extra never matches, so such broadcasts are dropped before any
        // notification is built.
        if(!localClass.equals(theClass)) return;
        String title = intent.getStringExtra("title");
        if(title==null) title = "";
        // Used as the notification id. The chained broadcast carries num+1, so it does not replace
        // this notification.
        int num = intent.getIntExtra("num", 0);
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        try{
            // Falls back to the current time when the broadcast has no "when" extra.
            long whenMills = intent.getLongExtra("when", System.currentTimeMillis());
            String content = intent.getStringExtra("content");
            // Class.forName throws if theClass names no loadable class. The catch below then skips
            // posting, but the chaining block still runs because it is a separate try.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context,Class.forName(theClass)), PendingIntent.FLAG_UPDATE_CURRENT);

            Notification.Builder builder;
            Notification theNotification = null;
            // Below Honeycomb, the notification is filled field by field. Below Jelly Bean, the
            // builder's getNotification is used. From Jelly Bean on, build() is used.
            if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB){
                theNotification = new Notification();
                theNotification.tickerText = content;
                theNotification.icon = R.mipmap.notify_icon;
                theNotification.when = whenMills;
                theNotification.defaults = Notification.DEFAULT_SOUND;
                try {
                    // setLatestEventInfo is found by reflection, so the code does not depend on
                    // the method at compile time. Any failure is swallowed, and the notification
                    // is posted without title, text or tap action.
                    Method m = theNotification.getClass().getDeclaredMethod(
                            "setLatestEventInfo", new Class[] { Context.class,CharSequence.class, CharSequence.class,PendingIntent.class });
                    m.invoke(theNotification, new Object[] { context, title, content, contentIntent });
                } catch (Exception e) {}
            }
            else if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN){
                builder = new Notification.Builder(context);
                builder.setContentIntent(contentIntent);
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon));
                builder.setSmallIcon(R.mipmap.notify_icon);
                builder.setTicker(content);
                builder.setWhen(whenMills);
                builder.setDefaults(Notification.DEFAULT_SOUND);
                builder.setContentTitle(title);
                builder.setContentText(content);
                theNotification = builder.getNotification();
            }
            else{
                builder = new Notification.Builder(context);
                builder.setContentIntent(contentIntent);
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon));
                builder.setSmallIcon(R.mipmap.notify_icon);
                builder.setTicker(content);
                builder.setWhen(whenMills);
                builder.setDefaults(Notification.DEFAULT_SOUND);
                builder.setContentTitle(title);
                builder.setContentText(content);
                theNotification = builder.build();
            }
            notificationManager.notify(num, theNotification);
        }catch(Exception e){e.printStackTrace();}
        try{
            // Example with n = 3: "n2" is removed and n becomes 2. Then "n1" is read and its time
            // is scheduled. With n = 1, "n0" is removed, n becomes 0 and nothing is scheduled.
            int n = prefs.getInt("n", 0);
            if(n>0){
                int lastIndex = n-1;
                SharedPreferences.Editor editor = prefs.edit();
                editor.remove("n"+lastIndex);
                editor.putInt("n", lastIndex);
                editor.commit();

                if(n>1){
                    String info = prefs.getString("n"+(n-2), null);
                    // Entries shorter than 10 characters are skipped. split with limit 2 cuts only
                    // at the first tab, so content may itself contain tabs. An entry without a tab
                    // makes fields[1] throw, and that is caught below.
                    if(info!=null && info.length()>=10){
                        String[] fields = info.split("\t", 2);
                        long when = Long.parseLong(fields[0]);
                        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
                        // The title is carried over from the current broadcast, because stack
                        // entries store only time and content.
                        Intent notifyIntent = new Intent(context, LocalNotificationReceiver.class);
                        notifyIntent.setAction("lib.action.notify");
                        notifyIntent.putExtra("content", fields[1]);
                        notifyIntent.putExtra("title", title);
                        notifyIntent.putExtra("when", when);
                        notifyIntent.putExtra("icon", R.mipmap.notify_icon);
                        notifyIntent.putExtra("class", theClass);
                        notifyIntent.putExtra("num", num+1);
                        PendingIntent pintent = PendingIntent.getBroadcast(context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        // Request code 0 with FLAG_UPDATE_CURRENT targets the same pending intent
                        // each time. Cancelling first clears any alarm already set for it before
                        // the new time is armed.
                        am.cancel(pintent);
                        // RTC_WAKEUP takes a wall-clock time and wakes the device when it fires.
                        am.set(AlarmManager.RTC_WAKEUP, when, pintent);
                    }
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
}
