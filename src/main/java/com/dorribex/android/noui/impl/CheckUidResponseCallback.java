/*
 * Turns the checkUid HTTP outcome into a PluginResult for the handler held by CheckUidRequest.
 * Transport errors and bodies that parse to a ServerError become ERROR results carrying the
 * error's string form. Any other body becomes an OK result holding the parsed object's string
 * form. When the handler is null, the outcome is only logged.
 */
package com.dorribex.android.noui.impl;

import com.ixlavik.lingdo.utilities.basic.net.okhttp.exception.BasicException;
import com.s1.lib.internal.HttpHelper;
import com.s1.lib.internal.ResponseCallback;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.util.LogUtil;

/**
 * 类CheckUidResponseCallback的功能说明：CheckUidRequest.run() checkUid请求回调
 */
final class CheckUidResponseCallback extends ResponseCallback {

    final CheckUidRequest context;

    CheckUidResponseCallback(CheckUidRequest request) {
        context = request;
    }

    @Override
    public final void onResponse(Object response, int code) {
        onResult((String) response);
    }

    @Override
    public final void onError(BasicException e) {
        ServerError serverError = null;
        Object obj = HttpHelper.parseResponse(e.getCode(), e.getDesc(), null);
        if (obj instanceof ServerError) {
            serverError = (ServerError) obj;
        }
        // An error that does not parse to a ServerError still yields an ERROR result, built from a
        // newly created ServerError.
        if (serverError == null) {
            serverError = new ServerError();
        }
        if (context.callback != null) {
            context.callback.onHandlePluginResult(new PluginResult(
                    PluginResult.Status.ERROR, serverError.toString()));
        } else {
            LogUtil.error("CasualGsonCallBack", "checkUid handler is null");
        }
    }

    @Override
    public final void onResult(String msg) {
        // No target class is given here. The OK message below is obj.toString(), which
        // GameUidCallback and GameUidPluginCallback later parse as JSON to read result.player_id.
        Object obj = HttpHelper.parseResponse(200, msg, null);
        if (obj instanceof ServerError) {
            ServerError serverError = (ServerError) obj;
            if (context.callback != null) {
                context.callback.onHandlePluginResult(new PluginResult(
                        PluginResult.Status.ERROR, serverError.toString()));
            } else {
                LogUtil.debug("CasualGsonCallBack", "checkUid handler is null");
            }
            // Returning here keeps the OK branch from also firing for an error body.
            return;
        }
        if (context.callback != null) {
            context.callback.onHandlePluginResult(new PluginResult(PluginResult.Status.OK, obj.toString()));
        } else {
            LogUtil.debug("CasualGsonCallBack", "checkUid handler is null");
        }
    }
}
