/*
 * Checks PNotification's notify, cancelAll, setBadge, getBadge and requestAuth on a Robolectric
 * phone. It reads their effects through the shadow NotificationManager, AlarmManager, package
 * manager and broadcast list. Each test gets fresh fields, records callback answers as
 * "code:value" strings, and uses only() to demand exactly one posted notification.
 */
package com.lt.plugin.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.lt.plugin.PluginActivity;
import com.lt.plugin.PluginCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PNotificationTest {
    private final PluginActivity activity = Robolectric.setupActivity(PluginActivity.class);
    private final List<String> answers = new ArrayList<>();
    private final PluginCallback callback = (code, value) -> answers.add(code + ":" + value);
    private final PNotification plugin = new PNotification();
    private final NotificationManager manager = activity.getSystemService(NotificationManager.class);
    /**
     * The same shadow reads what is posted and switches notifications off in the tests that need
     * them disabled.
     */
    private final ShadowNotificationManager shown = shadowOf(manager);

    private Notification only() {
        assertEquals(1, shown.size());
        return shown.getAllNotifications().get(0);
    }

    @Test
    public void notifyPostsInTheDefaultChannelAndItsTapOpensTheAppOrTheUrl() throws Exception {
        // org.json accepts the single-quoted keys. With openUrlInApp absent, the tap opens
        // PluginActivity with the url as its data; with it false, as below, the tap is ACTION_VIEW
        // on the url.
        plugin.notify(new JSONObject("{'title':'Tea','content':'Ready','url':'https://example.org/tea'}"), activity, callback);
        Notification posted = only();
        assertEquals("Tea", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ready", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("default", posted.getChannelId());
        assertEquals("Local notifications", manager.getNotificationChannel("default").getName());
        assertEquals(NotificationResources.DrawableIds.ic_notify, posted.getSmallIcon().getResId());
        // getSavedIntent reads the intent wrapped in the notification's PendingIntent.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(new ComponentName(activity, PluginActivity.class), tap.getComponent());
        assertEquals("https://example.org/tea", tap.getDataString());

        // Clearing first lets only() see just the second notification.
        manager.cancelAll();
        plugin.notify(new JSONObject("{'title':'Tea','content':'Ready','url':'https://example.org/tea','openUrlInApp':false}"), activity, callback);
        tap = shadowOf(only().contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("https://example.org/tea", tap.getDataString());
        // Each successful notify answers code 0 with a null value.
        assertEquals(List.of("0:null", "0:null"), answers);
    }

    @Test
    public void notifyAnswersCode1WithoutTitleContentOrPermission() throws Exception {
        plugin.notify(new JSONObject("{'content':'Ready'}"), activity, callback);
        plugin.notify(new JSONObject("{'title':'Tea'}"), activity, callback);
        shown.setNotificationsEnabled(false);
        // Title and content are both given here, so this code 1 answer comes only from
        // notifications being switched off; none of the three calls posts anything.
        plugin.notify(new JSONObject("{'title':'Tea','content':'Ready'}"), activity, callback);
        assertEquals(List.of("1:missing param title", "1:missing param content", "1:notification not enabled"), answers);
        assertTrue(shown.getAllNotifications().isEmpty());
    }

    @Test
    public void intervalSetsAnAlarmThatNotifyReceiverPostsAndCancelAllRemoves() throws Exception {
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        // An interval of 3 sets an alarm 3000 ms ahead instead of posting at once.
        JSONObject later = new JSONObject("{'title':'Tea','content':'Later','interval':3}");
        plugin.notify(later, activity, callback);
        // cancelAll removes the pending alarm.
        plugin.cancelAll(new JSONObject(), activity, callback);
        assertNull(alarms.peekNextScheduledAlarm());

        // now is read before notify, so the trigger time is about now + 3000, within the 100 ms
        // tolerance.
        long now = System.currentTimeMillis();
        plugin.notify(later, activity, callback);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(now + 3000, alarm.triggerAtTime, 100);
        assertTrue(shown.getAllNotifications().isEmpty());
        alarms.fireAlarm(alarm);
        // Firing sends the alarm's broadcast, and idling the main looper delivers it to the
        // receiver that posts the notification.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Later", only().extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void setBadgeReachesTheLauncherAndGetBadgeAnswersTheCount() throws Exception {
        // Registers a receiver for BADGE_COUNT_UPDATE, as a launcher would.
        ComponentName launcher = new ComponentName("com.example.launcher", "com.example.launcher.BadgeReceiver");
        shadowOf(activity.getPackageManager()).addReceiverIfNotPresent(launcher);
        shadowOf(activity.getPackageManager()).addIntentFilterForReceiver(launcher, new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));
        plugin.setBadge(new JSONObject("{'badge':4}"), activity, callback);
        plugin.getBadge(new JSONObject(), activity, callback);
        plugin.setBadge(new JSONObject("{'badge':0}"), activity, callback);
        plugin.getBadge(new JSONObject(), activity, callback);
        // getBadge answers the count last set: 4, then 0.
        assertEquals(List.of("0:4", "0:0"), answers);
        List<Integer> counts = new ArrayList<>();
        for (Intent sent : shadowOf(activity.getApplication()).getBroadcastIntents())
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.getAction()))
                counts.add(sent.getIntExtra("badge_count", -1));
        assertEquals(List.of(4, 0), counts);
    }

    @Test
    public void onXiaomiABadgeNotificationShowsTheCountUntilCleared() throws Exception {
        // With the manufacturer set to Xiaomi, setBadge posts a notification: badge 4 shows "You
        // have 4 unread messages" and badge 0 removes it.
        ShadowBuild.setManufacturer("Xiaomi");
        plugin.setBadge(new JSONObject("{'badge':4}"), activity, callback);
        assertEquals("You have 4 unread messages", only().extras.getString(Notification.EXTRA_TEXT));
        plugin.setBadge(new JSONObject("{'badge':0}"), activity, callback);
        assertTrue(shown.getAllNotifications().isEmpty());
    }

    @Test
    public void requestAuthAnswersWhetherNotificationsAreAllowed() {
        // Notifications are enabled by default, so the first answer is true and the one after
        // switching them off is false.
        plugin.requestAuth(new JSONObject(), activity, callback);
        shown.setNotificationsEnabled(false);
        plugin.requestAuth(new JSONObject(), activity, callback);
        assertEquals(List.of("0:true", "0:false"), answers);
    }
}
