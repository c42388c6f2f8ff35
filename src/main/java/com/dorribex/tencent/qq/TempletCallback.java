/*
 * Request callback for the template fetch. On success it builds QQ's share bundle from the
 * caller's params and the filled template, then calls doShareToQQ. On failure the server's detail
 * goes to the callback or, when the callback is null, to a toast.
 */
package com.dorribex.tencent.qq;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.dorribex.tencent.qq.bean.QQTemplet;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

import java.util.HashMap;

/**
 * The share template for a type 6 share: filled in by analyseTemplet, it is shared as a plain
 * message (the game's title, image url and app name; the template's link and text). When there is
 * none, the callback gets ERROR, or without one the player a toast.
 */
final class TempletCallback implements RequestCallback {
    final TencentUserPlugin plugin;
    final HashMap<String, Object> params;
    final Activity activity;
    final PluginResultHandler callback;

    TempletCallback(TencentUserPlugin plugin, HashMap<String, Object> params, Activity activity, PluginResultHandler callback) {
        this.plugin = plugin;
        this.params = params;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object response) {
        QQTemplet.Templet templet = TencentUserPlugin.analyseTemplet(((QQTemplet) response).templet, params);
        Bundle bundle = new Bundle();
        bundle.putString("title", (String) params.get("title"));
        bundle.putString("targetUrl", templet.link);
        bundle.putString("summary", templet.text);
        // The image url is put only when it is non-empty, so a missing or blank one leaves the key
        // out of the bundle.
        if (!TextUtils.isEmpty((String) params.get("imgUrl"))) {
            bundle.putString("imageUrl", (String) params.get("imgUrl"));
        }
        bundle.putString("appName", (String) params.get("appName"));
        bundle.putInt("req_type", 1);
        plugin.doShareToQQ(activity, bundle);
    }

    @Override
    public void onFail(ServerError error) {
        if (callback != null) {
            // The server's err_detail becomes the ERROR result's message.
            callback.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR, error.err_detail));
        } else {
            plugin.makeToast(error.err_detail);
        }
    }
}
