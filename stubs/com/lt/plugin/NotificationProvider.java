package com.lt.plugin;

import android.content.Context;

/**
 * Stand-in for the host app's role of a notification plug-in.
 */
public interface NotificationProvider {
    boolean isNotificationEnabled(Context context);
}
