/*
 * Shows one local notification, either at once or after a delay. With a positive interval,
 * showNotification sets an RTC_WAKEUP alarm whose broadcast carries the fields as extras, and
 * NotifyReceiver later rebuilds a payload with interval 0 to post it. Otherwise it creates the
 * "default" channel, builds a tap intent and posts through NotificationManagerCompat. cancelAlarm
 * rebuilds the same broadcast PendingIntent so AlarmManager can match the pending alarm and drop
 * it.
 */
package com.lt.plugin.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.lt.plugin.IntentHelper;

/**
 * Plain field holder filled by PNotification.notify or NotifyReceiver; interval is in seconds.
 */
class NotificationPayload {
    String title, content, url;
    boolean openInApp;
    int interval;

    static void cancelAlarm(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (null == am)
            return;

        // The action, request code 0 and flag must match showNotification, because AlarmManager
        // finds the alarm by comparing intents, and that comparison ignores extras.
        Intent intent = new Intent(context.getPackageName() + ".action.LOCAL_NOTIFY");
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        am.cancel(sender);
    }

    void showNotification(Context context) {
        // With an interval the notification is delivered later through NotifyReceiver
        if(interval > 0) {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (null == am)
                return;

            Intent intent = new Intent(context.getPackageName() + ".action.LOCAL_NOTIFY");
            intent.putExtra("title", title);
            intent.putExtra("content", content);
            intent.putExtra("url", url);
            intent.putExtra("inApp", openInApp);

            PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);

            // Seconds become milliseconds in long arithmetic so large intervals cannot overflow
            // int: an interval of 90 fires at now + 90000 ms. Setting an alarm for an equal intent
            // replaces any earlier one, so only the latest scheduled notification stays pending.
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval * 1000L, sender);
            return;
        }


        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(null == manager)
            return;

        // Channels exist only from API 26. Creating an existing "default" id again does not fail,
        // and its importance stays whatever the first creation set, including a creation from
        // PNotification.createChannel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String description = context.getString(NotificationResources.StringIds.pn_notify_local);
            NotificationChannel channel = new NotificationChannel("default", description, NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);
        }
        
        Intent intent;
        // A missing URL, or one marked for in-app opening, opens the app through IntentHelper with
        // the URI or null; any other URL goes to an external ACTION_VIEW handler.
        if(TextUtils.isEmpty(url) || openInApp)
            intent = IntentHelper.buildOpenIntent(context, TextUtils.isEmpty(url) ? null : Uri.parse(url));
        else
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        
        // The fixed request code 0 means notifications with equal intents share one PendingIntent,
        // and FLAG_UPDATE_CURRENT gives it the newest extras.
        PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        

        Notification notification = new NotificationCompat.Builder(context, "default")
                .setSmallIcon(NotificationResources.DrawableIds.ic_notify)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pi)
                .setPriority(Notification.PRIORITY_HIGH)
                .setAutoCancel(true)
                .build();
        
        // The id comes from the clock and lies in 0 to 9999999, e.g. 12345678901 ms gives 5678901.
        // Two notifications posted in the same millisecond, or exactly 10000000 ms apart, get the
        // same id, and the later one replaces the earlier.
        int msgId = (int) (System.currentTimeMillis() % 10000000);
        NotificationManagerCompat.from(context).notify(msgId, notification);
    }
}
