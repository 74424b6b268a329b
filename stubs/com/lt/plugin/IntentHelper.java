package com.lt.plugin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the host app's intent helper: the app's launch intent, carrying the uri as its data
 * when there is one.
 */
public final class IntentHelper {

    public static Intent buildOpenIntent(Context context, Uri uri) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (null != intent && null != uri)
            intent.setData(uri);
        return intent;
    }
}
