/*
 * Collects device identifiers for plugin callers by two routes. imei and requestImei ask for the
 * phone-state permission, gather each distinct non-empty IMEI/MEID that TelephonyManager reports,
 * and pass them on as one comma-separated string. oaid and loadImei fetch an OAID through
 * OaidHelper and keep it in the oaid field, so later calls answer at once. Both plugin entry
 * points wrap a ResultListener around the lower-level method and forward its string to the
 * PluginCallback.
 */
package com.lt.plugin.imei;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lt.device.id.oaid.OaidHelper;
import com.lt.plugin.BaseActivity;
import com.lt.plugin.CallbackHelper;
import com.lt.plugin.ImeiProvider;
import com.lt.plugin.PluginCallback;
import com.lt.plugin.ResultListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Imei implements ImeiProvider {

    /**
     * Cache for loadImei; null means no value has arrived yet, so a null result from OaidHelper
     * leaves it null and the next call fetches again.
     */
    private String oaid = null;

    /**
     * Always reports code 0, even when the permission was refused and the string is empty, so
     * callers must treat "" as no identifiers.
     */
    public void imei(JSONObject data, BaseActivity context, final PluginCallback callback) {
        requestImei(context, new ResultListener<String>() {
            @Override
            public void onResult(String s) {
                CallbackHelper.sendResult(0, s, callback);
            }
        });
    }

    /**
     * Although it goes through loadImei, this returns the OAID, and after the first non-null fetch
     * it answers from the cached field without calling OaidHelper.
     */
    public void oaid(JSONObject data, BaseActivity context, final PluginCallback callback) {
        loadImei(context, new ResultListener<String>() {
            @Override
            public void onResult(String s) {
                CallbackHelper.sendString(s, callback);
            }
        });
    }

    /**
     * Everything after the permission prompt runs inside the callback, so the listener gets its
     * result asynchronously; on refusal or a missing TelephonyManager it still fires with "".
     */
    public void requestImei(final BaseActivity context, final ResultListener<String> callback) {
        context.requestPermission(new BaseActivity.PermissionCallback() {
            @Override
            public void onPermissionResult(boolean success) {
                List<String> deviceIds = null;
                if (success) {
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    if (null != telephonyManager) {
                        // Rechecked after success so the reads below only run with
                        // READ_PHONE_STATE granted; without it these TelephonyManager calls throw
                        // SecurityException.
                        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                            // The 3 is only an initial capacity; up to eight distinct values can
                            // be added below.
                            deviceIds = new ArrayList<String>(3);
                            
                            // imei/meid
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
	                            // One try wraps every read, so the first exception stops further
	                            // reads but keeps the ids already collected. On Android Q and
	                            // later this whole block is skipped and the list stays empty.
	                            try {
		                            // get imei
		                            {
			                            String tmp = telephonyManager.getDeviceId();
			                            if (!TextUtils.isEmpty(tmp))
				                            deviceIds.add(tmp);
		                            }

		                            // get imei1/meid1
		                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			                            String tmp = telephonyManager.getDeviceId(0);
			                            // The contains check stops a value an earlier call already
			                            // returned from appearing twice, e.g. when getDeviceId()
			                            // and getDeviceId(0) report the same id.
			                            if (!TextUtils.isEmpty(tmp) && !deviceIds.contains(tmp))
				                            deviceIds.add(tmp);
		                            }

		                            // get imei2/meid2
		                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			                            String tmp = telephonyManager.getDeviceId(1);
			                            if (!TextUtils.isEmpty(tmp) && !deviceIds.contains(tmp))
				                            deviceIds.add(tmp);
		                            }

		                            // get imei3/meid3
		                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			                            String tmp = telephonyManager.getDeviceId(2);
			                            if (!TextUtils.isEmpty(tmp) && !deviceIds.contains(tmp))
				                            deviceIds.add(tmp);
		                            }
		
		                            // android 8.0 及以上
		                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			                            // The same duplicate filter applies to getImei() and slots
			                            // 0 to 2 on API 26 and later.
			                            String tmp = telephonyManager.getImei();
			                            if (!TextUtils.isEmpty(tmp) && !deviceIds.contains(tmp))
				                            deviceIds.add(tmp);

			                            tmp = telephonyManager.getImei(0);
			                            if (!TextUtils.isEmpty(tmp) && !deviceIds.contains(tmp))
				                            deviceIds.add(tmp);

			                            tmp = telephonyManager.getImei(1);
			                            if (!TextUtils.isEmpty(tmp) && !deviceIds.contains(tmp))
				                            deviceIds.add(tmp);

			                            tmp = telephonyManager.getImei(2);
			                            if (!TextUtils.isEmpty(tmp) && !deviceIds.contains(tmp))
				                            deviceIds.add(tmp);
		                            }
                                    
	                            } catch (Exception ex) {
		                            ex.printStackTrace();
	                            }
                            }
                            
                            // android id
                            if(deviceIds.size() == 0) {
                                String tmp = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		                        if (!TextUtils.isEmpty(tmp))
			                       deviceIds.add(tmp);
                            }
                        }
                    }
                }

                // Joins with commas and no trailing separator: ["A","B"] gives "A,B"; a null or
                // empty list gives "". The isEmpty test marks the first item only because every
                // stored value is non-empty.
                String ids = "";
                if (null != deviceIds && deviceIds.size() > 0) {
                    for (String str : deviceIds) {
                        ids = ids + (TextUtils.isEmpty(ids) ? "" : ",") + str;
                    }
                }

                if (null != callback)
                    callback.onResult(ids);
            }
        }, ImeiResources.StringIds.plugin_imei_f, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * A cached value is returned synchronously on the calling thread. Otherwise the result arrives
     * whenever OaidHelper answers, and each call made before then starts its own fetch.
     */
    public void loadImei(final Context context, final ResultListener<String> callback) {
        if (null != oaid) {
            if (null != callback)
                callback.onResult(oaid);
            return;
        }

        OaidHelper.getOaid(context, new ResultListener<String>() {
            @Override
            public void onResult(String s) {
                // Stored before notifying, so a call made from inside the listener hits the cache.
                oaid = s;
                if (null != callback)
                    callback.onResult(oaid);
            }
        });
    }
}
