package com.lt.device.id.oaid;

import android.content.Context;

import com.lt.plugin.ResultListener;

/**
 * Stand-in for the phone's OAID service (a device): calls back once with the OAID the phone has.
 * None (null) by default, as on a phone without the service; only a test's own call gives it one.
 */
public final class OaidHelper {

    private static String oaid = null;

    public static void setOaid(String value) {
        oaid = value;
    }

    public static void getOaid(Context context, ResultListener<String> listener) {
        listener.onResult(oaid);
    }
}
