package com.lt.plugin;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Stand-in for the host app's base activity: asks for runtime permissions on behalf of plug-ins.
 */
public class BaseActivity extends Activity {

    public interface PermissionCallback {
        void onPermissionResult(boolean success);
    }

    private PermissionCallback permissionCallback;

    /**
     * Calls back true at once when every permission is held; else shows the rationale string, asks
     * the system, and calls back with its answer.
     */
    public void requestPermission(PermissionCallback callback, int rationaleId, String... permissions) {
        boolean held = true;
        for (String permission : permissions)
            held &= checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        if (held) {
            callback.onPermissionResult(true);
            return;
        }

        MessageUtils.showMessage(this, getString(rationaleId));
        permissionCallback = callback;
        requestPermissions(permissions, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean granted = grantResults.length > 0;
        for (int result : grantResults)
            granted &= result == PackageManager.PERMISSION_GRANTED;

        PermissionCallback callback = permissionCallback;
        permissionCallback = null;
        if (null != callback)
            callback.onPermissionResult(granted);
    }
}
