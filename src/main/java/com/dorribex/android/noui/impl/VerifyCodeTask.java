/*
 * Fetches a verification picture for the current device. run() sends a GET with the device's nudid
 * as verifyid to a getpic endpoint whose host depends on SdkConfig.environment. It waits for the
 * reply and passes it to callback as ERROR carrying the ServerError object or OK carrying the
 * parsed object. Unlike the logout task, the ServerError itself is handed on rather than its text.
 */
package com.dorribex.android.noui.impl;

import com.s1.lib.config.SdkConfig;
import com.s1.lib.internal.HttpHelper;
import com.s1.lib.internal.SdkContext;
import com.s1.lib.internal.ResponseParser;
import com.s1.lib.internal.ServerError;
import com.s1.lib.net.Request;
import com.s1.lib.net.Response;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.util.LogUtil;

import java.util.HashMap;

final class VerifyCodeTask implements Runnable {

    final UserLoginPlugin plugin;

    final PluginResultHandler callback;

    VerifyCodeTask(UserLoginPlugin plugin, PluginResultHandler callback) {
        this.plugin = plugin;
        this.callback = callback;
    }

    @Override
    public final void run() {

        // params中传递getpic需要的参数verifyid
        HashMap params = new HashMap();

        String url;
        params.put("verifyid", SdkContext.getInstance()
                .getNudid());

        // Environments 3 and 4 share one host. Every other value, including 1 and 2, uses the
        // other.
        if ((SdkConfig.environment == 3 || SdkConfig.environment == 4)) {
            url = "http://192.168.2.44:8082/" + "getpic";
        } else {
            url = "http://vcode.sdk.example/" + "getpic";
        }

        LogUtil
                .debug("UserLoginPlugin",
                        "getVerifyCode url:"
                                + url);

        HttpHelper.RequestBuilder builder = new HttpHelper.RequestBuilder();
        builder.setMethod("GET");
        builder.setFlags(16777216);
        builder.setTimeout(15000L);
        builder.setUrl(url);
        builder.setParams(params);

        // 网络请求，
        Request request = builder.build();
        // makeRequest is synchronous, so run() blocks until the reply arrives or the 15000 timeout
        // runs out.
        Response result = request.makeRequest(HttpHelper.getRequestContext());

        // 使用helper解析结果
        ResponseParser helper = new ResponseParser(result);
        // The data handed on is whatever parseObject returns, so receivers must check its type.
        Object obj = helper.parseObject();
        if (obj instanceof ServerError) {
            // 将错误结果回传
            ServerError error = (ServerError) obj;
            // With no callback the result is dropped silently on both branches.
            if (callback != null) {
                callback.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR,
                        error));
            }
        } else {
            // 将结果回传
            if (callback != null) {
                callback.onHandlePluginResult(new PluginResult(PluginResult.Status.OK,
                        obj));
            }
        }
    }
}
