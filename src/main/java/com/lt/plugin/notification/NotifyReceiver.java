/*
 * Turns the alarm broadcast scheduled by NotificationPayload back into a payload and shows it at
 * once. interval is forced to 0 so showNotification posts instead of scheduling again, and a
 * missing inApp extra defaults to opening in the app.
 */
package com.lt.plugin.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotifyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if(null == intent)
            return;

        NotificationPayload noti = new NotificationPayload();
        noti.title = intent.getStringExtra("title");
        noti.content = intent.getStringExtra("content");
        noti.url = intent.getStringExtra("url");
        noti.openInApp = intent.getBooleanExtra("inApp", true);
        noti.interval = 0;
        noti.showNotification(context);
    }
}
