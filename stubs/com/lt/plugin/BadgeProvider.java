package com.lt.plugin;

import org.json.JSONObject;

/**
 * Stand-in for the host app's role of a launcher-badge plug-in.
 */
public interface BadgeProvider {
    void setBadge(JSONObject data, BaseActivity context, PluginCallback callback);

    void getBadge(JSONObject data, BaseActivity context, PluginCallback callback);
}
