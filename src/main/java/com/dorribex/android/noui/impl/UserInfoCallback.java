/*
 * Completes TokenLoginCallback's login. An OK result whose data is a Gson JsonObject is copied
 * into a UserInfo, stored in owner.result and sent as OK through owner.callback. Any other status
 * sends ERROR "get userInfo failed".
 */
package com.dorribex.android.noui.impl;

import com.ixlavik.single.pack.entity.UserInfo;
import com.google.gson.JsonObject;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.util.LogUtil;

/**
 * 获取用户信息结束回掉
 */
final class UserInfoCallback implements PluginResultHandler {

    final TokenLoginCallback owner;

    UserInfoCallback(TokenLoginCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void onHandlePluginResult(final PluginResult result) {
        // 用户信息中含有session_id，不写入日志
        LogUtil.debug("UserLoginPlugin",
                "requestUserInfo onSuccess");
        if (PluginResult.Status.OK == result.getStatus()) {
            Object o = result.getData();
            // If the data is not a JsonObject, nothing is sent, so owner.callback gets no result
            // for that reply.
            if (o instanceof JsonObject) {
                JsonObject node = (JsonObject) o;
                UserInfo userInfo = new UserInfo();
                // Every key read below must be present. Gson's get returns null for a missing key,
                // and the following getAsString or getAsInt call then throws.
                userInfo.openId = node.get("open_id").getAsString();
                userInfo.sessionId = node.get("session_id").getAsString();
                userInfo.userId = node.get("userID").getAsString();
                userInfo.gameId = node.get("game_id").getAsString();
                userInfo.userName = node.get("username").getAsString();
                userInfo.loginStatus = node.get("loginStatus").getAsInt();
                // owner.callback is used without the null check TokenLoginCallback makes, so it
                // must be non-null by the time user info arrives.
                owner.result = new PluginResult(PluginResult.Status.OK, userInfo);
                // 登录成功，返回用户信息;
                owner.callback.onHandlePluginResult(owner.result);
            }

        } else {
            owner.result = new PluginResult(PluginResult.Status.ERROR,
                    "get userInfo failed");
            // 获取失败，返回错误信息
            owner.callback.onHandlePluginResult(owner.result);

        }
    }
}
