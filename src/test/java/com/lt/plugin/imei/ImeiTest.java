/*
 * Checks Imei's imei and oaid methods on a Robolectric phone, recording each callback answer as a
 * "code:value" string in call order. askAndAnswer drives imei through the rationale toast and the
 * READ_PHONE_STATE request, then answers that request by hand, granting or denying.
 */
package com.lt.plugin.imei;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.lt.device.id.oaid.OaidHelper;
import com.lt.plugin.PluginActivity;
import com.lt.plugin.PluginCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ImeiTest {
    private final PluginActivity activity = Robolectric.setupActivity(PluginActivity.class);
    private final List<String> answers = new ArrayList<>();
    private final PluginCallback callback = (code, value) -> answers.add(code + ":" + value);

    /**
     * Expects a fresh request each time; if the permission were already held,
     * BaseActivity.requestPermission would call back at once with no toast or request to read.
     */
    private void askAndAnswer(boolean grant) {
        new Imei().imei(new JSONObject(), activity, callback);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        String[] asked = request.requestedPermissions;
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked[0]);
        assertEquals("The app needs the phone state permission to read the device ID.", ShadowToast.getTextOfLatestToast());
        if (grant)
            shadowOf(activity.getApplication()).grantPermissions(asked);
        activity.onRequestPermissionsResult(request.requestCode, asked, new int[] {grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    @Test
    public void imeiJoinsEachPhoneIdOnceBelowApi29() {
        // SDK 28 puts imei on its below-29 path.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        ShadowTelephonyManager phone = shadowOf(activity.getSystemService(TelephonyManager.class));
        phone.setDeviceId("A");
        phone.setDeviceId(0, "A");
        phone.setDeviceId(1, "B");
        phone.setImei(2, "C");
        askAndAnswer(true);
        // "A" is set both as the plain device ID and for slot 0 yet appears once, so B and C
        // follow it: "0:A,B,C".
        assertEquals(List.of("0:A,B,C"), answers);
    }

    /**
     * SDK_INT is not set here, so this test relies on the runner's SDK being 29 or above; the
     * denied call answers code 0 with an empty value.
     */
    @Test
    public void imeiAnswersTheAndroidIdFromApi29AndNothingWhenDenied() {
        // Robolectric's Settings.System does not hand moved keys on to Secure as a phone does.
        Settings.System.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        shadowOf(activity.getSystemService(TelephonyManager.class)).setDeviceId("A");
        askAndAnswer(true);
        // The first call's grant must be withdrawn, or requestPermission would call back true at
        // once and the denial answered below would never reach imei.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        askAndAnswer(false);
        assertEquals(List.of("0:9774d56d682e549c", "0:"), answers);
    }

    @Test
    public void oaidIsKeptAfterTheFirstNonNullAnswer() {
        Imei imei = new Imei();
        // The OAID lives in static state. A null answer is sent as "0:null" but not kept, "oaid-1"
        // is kept, and "oaid-2" is then ignored.
        OaidHelper.setOaid(null);
        imei.oaid(new JSONObject(), activity, callback);
        OaidHelper.setOaid("oaid-1");
        imei.oaid(new JSONObject(), activity, callback);
        OaidHelper.setOaid("oaid-2");
        imei.oaid(new JSONObject(), activity, callback);
        // Resets the static value so later tests start with none.
        OaidHelper.setOaid(null);
        assertEquals(List.of("0:null", "0:oaid-1", "0:oaid-1"), answers);
    }
}
