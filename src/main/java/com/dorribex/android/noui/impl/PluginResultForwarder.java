/*
 * Adapts a RequestCallback to a PluginResultHandler. A failure becomes ERROR carrying the
 * ServerError text. A success becomes a bare OK.
 */
package com.dorribex.android.noui.impl;

import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

final class PluginResultForwarder implements RequestCallback {

    final UserLoginPlugin plugin;

    final PluginResultHandler callback;

    PluginResultForwarder(final UserLoginPlugin plugin, final PluginResultHandler callback) {
        this.plugin = plugin;
        this.callback = callback;
    }

    @Override
    public final void onFail(final ServerError error) {
        PluginResult result = new PluginResult(PluginResult.Status.ERROR,
                error.toString());
        // callback has no null check, so it must be set.
        callback.onHandlePluginResult(result);
    }

    @Override
    public final void onSuccess(final Object response) {
        // The response object is not passed on, so the handler learns only that the request
        // succeeded.
        PluginResult result = new PluginResult(PluginResult.Status.OK);
        callback.onHandlePluginResult(result);
    }
}
