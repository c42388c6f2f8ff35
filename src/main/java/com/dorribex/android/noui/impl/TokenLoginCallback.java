/*
 * Handles the reply to a token login and starts the user-info step. On success it reads token_key
 * and token_secret from the result object, sets plugin.loginSource, and calls requestUserInfo with
 * a UserInfoCallback. That callback later stores the final result in this object's result field
 * and sends it to callback. Failures and malformed replies go to callback as ERROR.
 */
package com.dorribex.android.noui.impl;

import android.text.TextUtils;

import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.util.LogUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

final class TokenLoginCallback implements RequestCallback {

    final UserLoginPlugin plugin;

    final HashMap params;

    final PluginResultHandler callback;

    /**
     * Holds the last result sent. It is written here and also by UserInfoCallback.
     */
    PluginResult result;

    TokenLoginCallback(UserLoginPlugin plugin, HashMap params, final PluginResultHandler callback) {
        this.plugin = plugin;
        this.params = params;
        this.callback = callback;
    }

    @Override
    public final void onFail(final ServerError error) {
        // 网络失败，返回错误信息
        LogUtil.debug("UserLoginPlugin", "onFail:" + error.err_code + "msg:" + error.err_detail);

        // TextUtils.isEmpty is true for null or "", so a blank detail is replaced and the ERROR
        // result always carries text.
        if (TextUtils.isEmpty(error.err_detail)) {
            error.err_detail = "get zanto user info failed";
        }

        if (this.callback != null) {
            result = new PluginResult(PluginResult.Status.ERROR, error.err_detail);
            callback.onHandlePluginResult(result);
        }
    }

    @Override
    public final void onSuccess(final Object response) {
        // 响应中含有token，不写入日志
        LogUtil.debug("UserLoginPlugin", "onSuccess");
        try {
            JSONObject jsonObject = new JSONObject(
                    response.toString()).getJSONObject("result");
            String token = jsonObject.getString("token_key");
            String secret = jsonObject.getString("token_secret");
            // loginSource is 1 unless params has login_type "2", which makes it 6. For example,
            // "1" keeps 1. login_type must be present as a String, or this line throws before
            // requestUserInfo runs.
            plugin.loginSource = 1;
            // login_type为2时使用另一种登录方式
            if (((String) params.get("login_type")).equals("2")) {
                plugin.loginSource = 6;
            }
            // 获取用户信息
            plugin.requestUserInfo(token, secret, new UserInfoCallback(this));
        } catch (JSONException e) {
            // A missing result, token_key or token_secret lands here. callback gets ERROR with the
            // exception message, and no user-info request is made.
            e.printStackTrace();
            if (this.callback != null) {
                result = new PluginResult(PluginResult.Status.ERROR, e.getMessage());
                callback.onHandlePluginResult(result);
            }
        }
    }
}
