package com.lt.plugin;

import org.json.JSONObject;

/**
 * Stand-in for the host app's role of a payment plug-in.
 */
public interface PayPlugin {
    void pay(JSONObject data, PluginActivity activity, PluginCallback callback);
}
