/*
 * Plugin entry points for local notifications and app-icon badges. notify validates the JSON
 * request and hands a NotificationPayload to showNotification, and cancelAll drops the one pending
 * scheduled alarm. setBadge and getBadge keep the last count in the badge field while
 * ShortcutBadger updates the launcher icon. On Xiaomi devices setBadge also posts a notification
 * carrying the count, tracked by notificationId and a lazily fetched NotificationManager.
 */
package com.lt.plugin.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.lt.plugin.BadgeProvider;
import com.lt.plugin.BaseActivity;
import com.lt.plugin.CallbackHelper;
import com.lt.plugin.NotificationProvider;
import com.lt.plugin.PluginCallback;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONObject;

public class PNotification implements NotificationProvider, BadgeProvider {

    public boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
    

    /**
     * Each failure replies with code 1 and a message, then stops. Success replies with code 0 as
     * soon as the notification is posted or scheduled, not when a scheduled one appears.
     */
    public void notify(JSONObject data, BaseActivity context, PluginCallback callback) {
        if(!isNotificationEnabled(context)) {
            CallbackHelper.sendResult(1, "notification not enabled", callback);


            return;
        }

        NotificationPayload noti = new NotificationPayload();
        // This default is set before the URL is read; openUrlInApp is read only when a URL is
        // given, so without one a tap always opens the app.
        noti.openInApp = true;

        noti.title = data.optString("title");
        if(TextUtils.isEmpty(noti.title)) {
            CallbackHelper.sendResult(1, "missing param title", callback);
            return;
        }

        noti.content = data.optString("content");
        if(TextUtils.isEmpty(noti.content)) {
            CallbackHelper.sendResult(1, "missing param content", callback);
            return;
        }

        noti.url = data.optString("url");
        if(!TextUtils.isEmpty(noti.url)) {
            try {
                Uri.parse(noti.url);
                noti.openInApp = data.optBoolean("openUrlInApp", true);
            } catch (Exception ex) {
                ex.printStackTrace();
                CallbackHelper.sendResult(1, "invalid url", callback);
                return;
            }
        }
        
        // A missing interval gives 0, which shows the notification immediately.
        noti.interval = data.optInt("interval");
        

        noti.showNotification(context);

        CallbackHelper.sendResult(0, null, callback);
    }

    /**
     * Only the pending scheduled alarm is cancelled; notifications already on screen stay.
     */
    public void cancelAll(JSONObject data, BaseActivity context, PluginCallback callback) {
        NotificationPayload.cancelAlarm(context);
    }

    /**
     * Last count set through setBadge, clamped at 0. It lives only in memory, so a new instance
     * reports 0.
     */
    private int badge = 0;

    public void setBadge(JSONObject data, BaseActivity context, PluginCallback callback) {
        int badge = data.optInt("badge", 0);
        // Negative or missing counts become 0 and clear the badge, e.g. -2 stores 0 and calls
        // removeCount.
        this.badge = badge > 0 ? badge : 0;
        if(badge > 0)
            ShortcutBadger.applyCount(context, badge);
        else
            ShortcutBadger.removeCount(context);

        // On Xiaomi the badge count is also posted through a notification
        if (Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            updateBadgeNotification(context, badge > 0 ? badge : 0);
        }
    }

    /**
     * Returns the stored count as a string, not a value read back from the launcher.
     */
    public void getBadge(JSONObject data, BaseActivity context, PluginCallback callback) {
        CallbackHelper.sendString(String.valueOf(badge), callback);
    }

    public void requestAuth(JSONObject data, BaseActivity context, PluginCallback callback) {
        CallbackHelper.sendBoolean(isNotificationEnabled(context), callback);
    }

    /**
     * Each posted badge notification takes the next id, starting at 100001. The previous id is
     * cancelled first, so only one badge notification exists at a time.
     */
    private int notificationId = 100000, startId = 100000;
    private NotificationManager notificationManager = null;
    private void updateBadgeNotification(Context context, int badge) {
        if (notificationManager == null)
            notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager == null)
            return;

        // Cancelling before checking the count means a count of 0 just removes the last badge
        // notification.
        notificationManager.cancel(notificationId);

        if (badge < 1)
            return;

        Intent intent = null;
        int smallIcon = 0;

        String appName = "";
        // If anything here fails, the defaults remain: an empty title, icon id 0 and a null launch
        // intent.
        try {
            PackageManager packageManager = context.getPackageManager();
            intent = packageManager.getLaunchIntentForPackage(context.getPackageName());

            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            smallIcon = packageInfo.applicationInfo.icon;

            // The localized label resource is preferred; the non-localized label is used only when
            // no resource id is set.
            if(packageInfo.applicationInfo.labelRes > 0)
                appName = context.getResources().getString(packageInfo.applicationInfo.labelRes);
            else
                appName = packageInfo.applicationInfo.nonLocalizedLabel.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        notificationId += 1;
        Notification.Builder builder = new Notification.Builder(context.getApplicationContext())
                .setContentTitle(appName)
                .setContentText(context.getString(NotificationResources.StringIds.pn_notify, badge))
                .setSmallIcon(smallIcon)
                .setContentIntent(PendingIntent.getActivity(context, 0, intent, 0));

        // createChannel uses the notificationManager field, so it must run after the lookup above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(context);
            builder.setChannelId("default");
        }


        Notification notification = builder.build();
        // Called before notify so that the count is attached to the notification that gets posted.
        ShortcutBadger.applyNotification(context.getApplicationContext(), notification, badge);
        notificationManager.notify(notificationId, notification);
    }

    private void createChannel(Context context) {
        NotificationChannel notificationChannel = new NotificationChannel("default", context.getString(NotificationResources.StringIds.pn_notify_local), NotificationManager.IMPORTANCE_DEFAULT);
        notificationManager.createNotificationChannel(notificationChannel);
    }
}
