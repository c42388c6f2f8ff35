/*
 * Sends one signed request and reports the parsed outcome to a RequestCallback. run() joins a
 * relative url onto SdkConfig.baseUrl and adds an Authorization header built from the final url
 * and method. The request runs synchronously. A thrown exception becomes ServerError 603, a
 * ServerError from ResponseParser goes to onFail, and anything else goes to onSuccess after any
 * result.nickname is saved in SdkContext.
 */
package com.dorribex.android.noui.impl;

import com.s1.lib.config.SdkConfig;
import com.s1.lib.internal.HttpHelper;
import com.s1.lib.internal.SdkContext;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ResponseParser;
import com.s1.lib.internal.ServerError;
import com.s1.lib.net.Request;
import com.s1.lib.net.Response;
import com.s1.lib.util.LogUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送带签名的OAuth请求并回传结果
 */
final class OauthRequestTask implements Runnable {

    final UserLoginPlugin plugin;

    final String method;
    final String url;
    final HashMap params;
    final RequestCallback callback;

    OauthRequestTask(UserLoginPlugin plugin, String method, String url, HashMap params, RequestCallback callback) {
        this.plugin = plugin;
        this.method = method;
        this.url = url;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public final void run() {
        HttpHelper.RequestBuilder requestBuilder = new HttpHelper.RequestBuilder();
        requestBuilder.setMethod(method);
        String reqUrl = this.url;
        // Any url starting with "http", which includes "https", is used as given. For example,
        // "oauth/bind" becomes SdkConfig.baseUrl + "oauth/bind" with no slash added.
        if (!this.url.startsWith("http")) {
            reqUrl = SdkConfig.baseUrl + this.url;
        }
        LogUtil.debug("UserLoginPlugin",
                "requestOauth url:" + reqUrl);
        requestBuilder.setUrl(reqUrl);
        requestBuilder.setParams(params);
        requestBuilder.setTimeout(20000L);
        // The header is built from reqUrl rather than url, so it covers the resolved address.
        String auth = HttpHelper.buildAuthorization(reqUrl, 257, method);
        requestBuilder.addHeader("Authorization", auth);
        requestBuilder.setFlags(16777216);
        Request request = requestBuilder.build();
        // Stays null when makeRequest throws. The check below then skips parsing, so the callback
        // receives only the 603 error.
        Response result = null;
        // 网络请求
        try {
            result = request.makeRequest(HttpHelper.getRequestContext());
        } catch (Exception e) {
            LogUtil.debug("UserLoginPlugin",
                    "request.makeRequest exception:" + e.getMessage());
            if (callback != null) {
                // 回传错误信息
                ServerError error = new ServerError();
                error.err_code = 603;
                error.err_detail = "request url Illegal";
                callback.onFail(error);
            }
        }

        if (result != null) {
            ResponseParser helper = new ResponseParser(
                    result);
            Object res = helper
                    .parse(null);
            if (res instanceof ServerError) {
                // 解析结果，若失败，回传错误信息。
                ServerError error = (ServerError) res;
                if (callback != null) {
                    callback.onFail(error);
                }
            } else {
                // 解析结果成功，回传
                if (callback != null) {
                    // 请求结果是否含有昵称
                    try {
                        // The nickname is saved only when a callback is present, because this sits
                        // inside that check. For example, {"result":{"nickname":"A"}} saves "A"
                        // under nick_name. A missing result or nickname throws JSONException,
                        // which is logged and does not stop onSuccess.
                        String nickname = (new JSONObject(res.toString())).getJSONObject("result").getString("nickname");
                        SdkContext.getInstance().putValue("nick_name", nickname);
                        SdkContext.getInstance().save();
                    } catch (JSONException e) {
                        LogUtil.debug("ApiPlugin", "====no nickname=====");
                    }
                    // onSuccess receives the object returned by parse, not the JSONObject built
                    // above.
                    callback.onSuccess(res);
                }
            }
        }
    }
}
