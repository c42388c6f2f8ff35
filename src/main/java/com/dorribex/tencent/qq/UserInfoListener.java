/*
 * Maps QQ's IUiListener callbacks to plugin results. Each callback wraps its data in a
 * PluginResult and routes it through answer, the one method that subclasses override to add work
 * before the handler is told.
 */
package com.dorribex.tencent.qq;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * QQ's answer handed to the handler: OK with the response (the user info request's is the profile,
 * a JSONObject), ERROR with QQ's message, or CANCEL. The login and share listeners answer alike.
 */
class UserInfoListener implements IUiListener {
    final TencentUserPlugin plugin;
    final PluginResultHandler handler;

    UserInfoListener(TencentUserPlugin plugin, PluginResultHandler handler) {
        this.plugin = plugin;
        this.handler = handler;
    }

    @Override
    public void onComplete(Object response) {
        answer(new PluginResult(PluginResult.Status.OK, response));
    }

    @Override
    public void onError(UiError error) {
        answer(new PluginResult(PluginResult.Status.ERROR, error.errorMessage));
    }

    @Override
    public void onCancel() {
        answer(new PluginResult(PluginResult.Status.CANCEL));
    }

    /**
     * Every answer passes through here, so a null handler drops OK, error and cancel alike.
     */
    void answer(PluginResult result) {
        if (handler != null) {
            handler.onHandlePluginResult(result);
        }
    }
}
