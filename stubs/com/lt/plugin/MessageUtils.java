package com.lt.plugin;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the host app's message helper: shows the text as a Toast.
 */
public final class MessageUtils {

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
