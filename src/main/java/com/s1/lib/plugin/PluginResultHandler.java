/*
 * Callback through which a plugin reports its PluginResult back to the caller.
 */
package com.s1.lib.plugin;

public interface PluginResultHandler {
    void onHandlePluginResult(PluginResult result);
}
