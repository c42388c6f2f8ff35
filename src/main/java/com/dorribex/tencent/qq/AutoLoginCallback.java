/*
 * Chains the QQ login into the user info request: only an OK login calls getUserInfo with the same
 * handler, so that handler finally hears the profile; an error or cancel goes to it directly.
 */
package com.dorribex.tencent.qq;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

/** The QQ login that getQQUserInfoAutoLogin started: once signed in, the user info is asked; else the result goes on. */
final class AutoLoginCallback implements PluginResultHandler {
    final TencentUserPlugin plugin;
    final PluginResultHandler handler;

    AutoLoginCallback(TencentUserPlugin plugin, PluginResultHandler handler) {
        this.plugin = plugin;
        this.handler = handler;
    }

    @Override
    public void onHandlePluginResult(PluginResult result) {
        if (result.getStatus() == PluginResult.Status.OK) {
            plugin.getUserInfo(handler);
        } else if (handler != null) {
            handler.onHandlePluginResult(result);
        }
    }
}
