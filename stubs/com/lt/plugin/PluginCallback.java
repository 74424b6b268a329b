package com.lt.plugin;

/**
 * Stand-in for the host app's callback that carries a plug-in's answer back to its caller.
 */
public interface PluginCallback {
    void callback(int code, Object value);
}
