package com.lt.plugin;

import android.content.Intent;

/**
 * Stand-in for the host app's activity that every plug-in is handed: passes each activity result to
 * the listener last set.
 */
public class PluginActivity extends BaseActivity {

    public interface ActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    private ActivityResultListener activityResultListener;

    public void setActivityResultListener(ActivityResultListener listener) {
        activityResultListener = listener;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null != activityResultListener)
            activityResultListener.onActivityResult(requestCode, resultCode, data);
    }
}
