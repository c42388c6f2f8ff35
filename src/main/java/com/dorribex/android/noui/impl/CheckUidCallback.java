/*
 * Turns the HTTP reply to CheckUidTask's request into a PluginResult for that task's callback.
 * onResponse hands the body to onResult, which runs it through HttpHelper.parseResponse with
 * status 200. onError parses the exception's code and description the same way. When the task's
 * callback is null, the result is only logged.
 */
package com.dorribex.android.noui.impl;

import com.ixlavik.lingdo.utilities.basic.net.okhttp.exception.BasicException;
import com.s1.lib.internal.ResponseCallback;
import com.s1.lib.internal.HttpHelper;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.util.LogUtil;

final class CheckUidCallback extends ResponseCallback {

    final CheckUidTask owner;

    CheckUidCallback(CheckUidTask owner) {
        this.owner = owner;
    }

    @Override
    public final void onResponse(Object data, int httpStatusCode) {
        // The body is cast to String, so data of any other type throws ClassCastException here.
        onResult((String) data);
    }

    @Override
    public final void onError(BasicException ex) {
        Object parsed = HttpHelper.parseResponse(ex.getCode(),
                ex.getDesc(), null);
        ServerError error = null;
        // If parseResponse yields something other than a ServerError for a failed request, error
        // stays null and is replaced below by a blank ServerError. The caller still receives
        // ERROR.
        if (parsed instanceof ServerError) {
            error = (ServerError) parsed;
        }

        if (error == null) {
            error = new ServerError();
        }

        if (owner.callback != null)
            owner.callback.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR,
                    error + ""));
        else
            LogUtil.error("CasualGsonCallBack",
                    "checkUid handler is null");
    }

    @Override
    public final void onResult(String data) {
        // The status is fixed at 200 because onResponse does not pass httpStatusCode on. A
        // ServerError can still come back from the parsed body.
        Object parsed = HttpHelper.parseResponse(200, data,
                null);
        if (parsed instanceof ServerError) {
            ServerError error = (ServerError) parsed;
            if (owner.callback != null) {
                owner.callback.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR,
                        error.toString()));
            } else
                LogUtil.debug("CasualGsonCallBack", "checkUid handler is null");

        } else {
            // Success sends parsed.toString() as the message, not the parsed object itself.
            if (owner.callback != null)
                owner.callback.onHandlePluginResult(new PluginResult(PluginResult.Status.OK,
                        parsed.toString()));
            else
                LogUtil.debug("CasualGsonCallBack", "checkUid handler is null");
        }
    }
}
