package com.lt.plugin;

/**
 * Stand-in for the host app's callback helper: hands a code and a value to the plug-in's caller.
 */
public final class CallbackHelper {

    public static void sendResult(int code, Object value, PluginCallback callback) {
        if (null != callback)
            callback.callback(code, value);
    }

    public static void sendString(String value, PluginCallback callback) {
        sendResult(0, value, callback);
    }

    public static void sendBoolean(boolean value, PluginCallback callback) {
        sendResult(0, value, callback);
    }
}
