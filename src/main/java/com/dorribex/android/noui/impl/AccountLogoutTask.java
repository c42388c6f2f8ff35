/*
 * Logs the current player out on the server and, when that succeeds, blanks the token and user
 * data kept on the device. run() posts the last stored uid to an unauthenticate endpoint whose
 * host depends on SdkConfig.environment. It parses the reply with ResponseParser and reports ERROR
 * or OK to the optional callback. The request runs synchronously on whatever thread calls run().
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

final class AccountLogoutTask implements Runnable {

    final UserLoginPlugin plugin;

    final PluginResultHandler callback;

    AccountLogoutTask(UserLoginPlugin plugin, PluginResultHandler callback) {
        this.plugin = plugin;
        this.callback = callback;
    }

    @Override
    public final void run() {
        HashMap params = new HashMap();

        String url;
        // The player id comes from userHelper.getLastUid(), so logout targets the most recently
        // stored user. No check is made for an empty id.
        params.put("playerId", plugin.userHelper.getLastUid());

        // Environments 1 and 2 each pick their own fixed host. Every other value, including 0,
        // falls through to the last branch.
        if ((SdkConfig.environment == 1)) {
            url = "https://in1.sdk.example:443/" + "oauth/unauthenticate";
        } else if ((SdkConfig.environment == 2)) {
            // ts环境
            url = "http://ts.sdk.example/" + "oauth/unauthenticate";
        } else {
            // test环境
            url = "http://192.168.2.181:8091/" + "oauth/unauthenticate";
        }

        LogUtil.debug("UserLoginPlugin",
                "ledouNoUiAccountLogout url:"
                        + url
                        + ",userid:"
                        + plugin.userHelper.getLastUid());

        HttpHelper.RequestBuilder builder = new HttpHelper.RequestBuilder();
        builder.setMethod("POST");
        builder.setFlags(257);
        builder.setTimeout(15000L);
        builder.setUrl(url);
        builder.setParams(params);

        // 网络请求，
        Request request = builder.build();
        // makeRequest returns the Response directly, so run() blocks until the reply arrives or
        // the 15000 timeout set above runs out.
        Response result = request.makeRequest(HttpHelper.getRequestContext());

        // 使用helper解析结果
        ResponseParser helper = new ResponseParser(result);
        // Anything parse returns that is not a ServerError is treated as a successful logout and
        // is logged through toString().
        Object obj = helper.parse(null);

        LogUtil.debug("UserLoginPlugin",
                "logout respon:" + obj.toString());

        // On error nothing local is cleared, so the stored token and user stay as they were.
        if (obj instanceof ServerError) {
            // 将错误结果回传
            ServerError error = (ServerError) obj;
            if (callback != null) {
                callback
                        .onHandlePluginResult(new PluginResult(
                                PluginResult.Status.ERROR, error
                                .toString()));
            }

        } else {
            // 清除缓存信息
            plugin.userHelper.saveToken("", "");
            // The four empty strings blank the saved user fields before clearUser drops the cached
            // user.
            plugin.userHelper.saveUser("", "", "", "");
            // 清除用户缓存信息
            plugin.userHelper.clearUser();
            SdkContext preference = SdkContext
                    .getInstance();
            // The same token and user keys are blanked in SdkContext. is_token_ready is set
            // to false, so the stored login no longer reads as ready.
            preference.putValue("access_token", "");
            preference.putValue("token_secret", "");
            preference.putValue("is_token_ready", false);
            preference.putValue("Userid", "");
            preference.putValue("Username", "");

            LogUtil.debug("UserLoginPlugin",
                    "phone:" + plugin.userHelper.getPlayerPhone());
            // save() is called once, after all five keys above have been set.
            preference.save();

            // The callback gets OK with the parsed reply text. When callback is null the result is
            // dropped, but the local data has already been cleared.
            if (callback != null) {
                callback.onHandlePluginResult(new PluginResult(PluginResult.Status.OK,
                        obj.toString()));
            }
        }
    }
}
