/*
 * Routes the result of a social login. An OK result's message is treated as a url and requested
 * with GET through plugin.requestOauth, with OauthBindCallback taking the reply. CANCEL and every
 * other status go unchanged to plugin.resultHandler when one is set.
 */
package com.dorribex.android.noui.impl;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.util.LogUtil;

import java.util.HashMap;

final class SocialLoginResultHandler implements PluginResultHandler {

    final UserLoginPlugin plugin;

    SocialLoginResultHandler(final UserLoginPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public final void onHandlePluginResult(PluginResult result) {

        LogUtil.debug(
                "UserLoginPlugin",
                result.getMessage());
        if (PluginResult.Status.OK == result
                .getStatus()) {
            // 绑定三方和激活用户
            HashMap params = new HashMap();
            // The message serves as the url, and params is empty, so no other fields are sent with
            // this request.
            plugin.requestOauth("GET",
                    result.getMessage(), params, new OauthBindCallback(this));
        } else if (PluginResult.Status.CANCEL == result
                .getStatus()) {

            LogUtil.debug("UserLoginPlugin",
                    "socialLogin mPluginResultHandler:"
                            + plugin.resultHandler);
            // CANCEL is forwarded exactly as the other non-OK statuses below are, including the
            // same log line.
            if (plugin.resultHandler != null) {
                plugin.resultHandler.onHandlePluginResult(result);
            }
        } else {
            // 如果未成功或用户未取消，返回结果
            LogUtil.debug("UserLoginPlugin",
                    "socialLogin mPluginResultHandler:"
                            + plugin.resultHandler);
            if (plugin.resultHandler != null) {
                plugin.resultHandler.onHandlePluginResult(result);
            }
        }
    }
}
