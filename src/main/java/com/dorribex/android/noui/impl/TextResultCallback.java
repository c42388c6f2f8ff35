/*
 * Passes a request's text reply to callback. A String response becomes OK carrying that string.
 * Any other type becomes a bare ERROR, and a ServerError becomes ERROR carrying only err_detail.
 */
package com.dorribex.android.noui.impl;

import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.util.LogUtil;

final class TextResultCallback implements RequestCallback {

    final UserLoginPlugin plugin;

    final PluginResultHandler callback;

    TextResultCallback(final UserLoginPlugin plugin, final PluginResultHandler callback) {
        this.plugin = plugin;
        this.callback = callback;
    }

    @Override
    public final void onFail(final ServerError error) {
        LogUtil.error("UserLoginPlugin", "返回数据有误" + error.toString());
        // Only err_detail is forwarded, so the error code is lost. callback has no null check and
        // must be set.
        callback.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR,
                error.err_detail));
    }

    @Override
    public final void onSuccess(final Object response) {

        // A response of any other type, such as an already parsed JSON object, is reported as
        // ERROR with no message.
        if (response instanceof String) {
            callback.onHandlePluginResult(new PluginResult(PluginResult.Status.OK,
                    response));
        } else {
            LogUtil.error("UserLoginPlugin", "返回数据有误");
            callback.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR));
        }
    }
}
