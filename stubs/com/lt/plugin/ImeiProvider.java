package com.lt.plugin;

import android.content.Context;

/**
 * Stand-in for the host app's role of a device-id plug-in.
 */
public interface ImeiProvider {
    void requestImei(BaseActivity context, ResultListener<String> callback);

    void loadImei(Context context, ResultListener<String> callback);
}
