/*
 * Request callback for an auth request. A failure reports ERROR with the ServerError text. A
 * success reports OK and then marks the cached player as authorized by setting is_auth to 1.
 */
package com.dorribex.android.noui.impl;

import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

final class AuthStatusCallback implements RequestCallback {

    final UserLoginPlugin plugin;

    final PluginResultHandler callback;

    AuthStatusCallback(final UserLoginPlugin plugin, final PluginResultHandler callback) {
        this.plugin = plugin;
        this.callback = callback;
    }

    @Override
    public final void onFail(final ServerError error) {
        // 网络失败，返回错误信息
        PluginResult result = new PluginResult(PluginResult.Status.ERROR,
                error.toString());
        // callback is used without a null check, so it must be set.
        callback.onHandlePluginResult(result);
    }

    @Override
    public final void onSuccess(final Object response) {
        // 认证成功，返回成功
        PluginResult result = new PluginResult(PluginResult.Status.OK);
        callback.onHandlePluginResult(result);
        // The flag is set after the handler returns, so a handler that reads plugin.account during
        // its call still sees the old is_auth.
        plugin.account.player.is_auth = 1;
    }
}
