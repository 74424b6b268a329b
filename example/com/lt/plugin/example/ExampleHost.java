/*
 * Runs one plug-in method on a Robolectric phone, then plays the phone's part: it answers the last
 * permission request, fires scheduled alarms, answers a started wallet and idles the main looper
 * before printing notifications and the latest toast. The answers follow the call in this order
 * because each can lead to the next. Idling last lets queued work, such as alarm broadcasts, run
 * before the output is read.
 */
package com.lt.plugin.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.lt.plugin.PluginActivity;
import com.lt.plugin.PluginCallback;
import com.unionpay.UPPayAssistEx;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The example host, on a phone that Robolectric plays: loads a plug-in, calls one of its methods
 * with JSON, answers for the phone and prints every callback and what the phone then shows.
 * mvn -q test -Dtest=ExampleHost -Dplugin=com.lt.plugin.notification.PNotification -Dmethod=notify -Ddata='{...}' [-Ddeny]
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    @Test
    public void run() throws Exception {
        PluginActivity activity = Robolectric.setupActivity(PluginActivity.class);
        // The phone's Android ID, where Robolectric's Settings.System looks it up.
        Settings.System.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // With no plugin property set, Class.forName gets null and throws; the class needs a
        // no-argument constructor the test can call.
        Object plugin = Class.forName(System.getProperty("plugin")).getDeclaredConstructor().newInstance();
        JSONObject data = new JSONObject(System.getProperty("data", "{}"));
        PluginCallback callback = (code, value) -> System.out.println("callback: code " + code + ", " + value);
        // Every public method with this name and exactly three parameters is invoked, inherited
        // ones included, with data, activity and callback in that order. If none matches, nothing
        // runs and only the phone state is printed.
        for (Method method : plugin.getClass().getMethods())
            if (method.getName().equals(System.getProperty("method")) && method.getParameterCount() == 3)
                method.invoke(plugin, data, activity, callback);

        ShadowActivity phone = shadowOf(activity);
        ShadowActivity.PermissionsRequest request = phone.getLastRequestedPermission();
        if (null != request) {
            // Deny is read by presence only, so any value of the property denies.
            boolean grant = null == System.getProperty("deny");
            System.out.println("permission " + Arrays.toString(request.requestedPermissions) + (grant ? " granted" : " denied"));
            // Granting in the application first makes later permission checks agree with the
            // answer given below.
            if (grant)
                shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            // Calling onRequestPermissionsResult by hand delivers the answer, one result per
            // requested permission, to the callback that BaseActivity.requestPermission saved.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // Fires alarms at once instead of waiting, repeating until peekNextScheduledAlarm returns
        // null; an alarm set 3000 ms ahead prints about 3000.
        for (ShadowAlarmManager.ScheduledAlarm alarm; null != (alarm = alarms.peekNextScheduledAlarm()); ) {
            System.out.println("alarm due in " + (alarm.triggerAtTime - System.currentTimeMillis()) + " ms, fired");
            alarms.fireAlarm(alarm);
        }
        ShadowActivity.IntentForResult started = phone.getNextStartedActivityForResult();
        // Only a wallet start is answered, with walletAnswer's pay_result, which is "cancel"
        // unless a test set another.
        if (null != started && UPPayAssistEx.WALLET_PACKAGE.equals(started.intent.getPackage())) {
            System.out.println("started " + started.intent + " " + started.intent.getExtras());
            phone.receiveResult(started.intent, Activity.RESULT_OK, UPPayAssistEx.walletAnswer());
        }
        shadowOf(Looper.getMainLooper()).idle();

        for (Notification n : shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
            System.out.println("notification: " + n.extras.get(Notification.EXTRA_TITLE) + " / " + n.extras.get(Notification.EXTRA_TEXT));
        if (null != ShadowToast.getTextOfLatestToast())
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }
}
