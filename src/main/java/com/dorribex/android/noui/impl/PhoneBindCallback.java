/*
 * Reports a phone bind request's result to callback. On success it also stores the mobile number
 * from params as plugin.account.player.phone.
 */
package com.dorribex.android.noui.impl;

import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

import java.util.HashMap;

final class PhoneBindCallback implements RequestCallback {

    final UserLoginPlugin plugin;

    final PluginResultHandler callback;

    final HashMap params;

    PhoneBindCallback(final UserLoginPlugin plugin, final PluginResultHandler callback, final HashMap params) {
        this.plugin = plugin;
        this.callback = callback;
        this.params = params;
    }

    @Override
    public final void onFail(final ServerError error) {
        // 网络失败，返回错误信息
        PluginResult result = new PluginResult(PluginResult.Status.ERROR,
                error.toString());
        // callback has no null check, so it must be set.
        callback.onHandlePluginResult(result);
    }

    @Override
    public final void onSuccess(final Object response) {
        // 绑定成功返回
        PluginResult result = new PluginResult(PluginResult.Status.OK);
        callback.onHandlePluginResult(result);
        // Set after the handler returns. A missing mobile key stores null, and a non-String value
        // throws ClassCastException.
        plugin.account.player.phone = (String) params.get("mobile");
    }
}
