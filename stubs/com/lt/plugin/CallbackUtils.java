package com.lt.plugin;

/**
 * Stand-in for the host app's older callback helper: hands on to CallbackHelper.
 */
public final class CallbackUtils {

    public static void sendResult(int code, Object value, PluginCallback callback) {
        CallbackHelper.sendResult(code, value, callback);
    }

    public static void sendBoolean(boolean value, PluginCallback callback) {
        CallbackHelper.sendBoolean(value, callback);
    }
}
