/*
 * Turns the account step's plugin result into the channel login's final answer. An OK result with
 * JsonObject data becomes a UserInfo built from six fields, and a non-OK result becomes an ERROR
 * result. Either way the result is stored in the shared LoginResultHolder and then handed to its
 * callback.
 */
package com.dorribex.android.noui.impl;

import com.google.gson.JsonObject;
import com.ixlavik.single.pack.entity.UserInfo;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.util.LogUtil;

/**
 * 类ChannelUserInfoCallback的功能说明：用户渠道登录   requestUserInfo方法中Open id & session id请求完成后的回调
 */
final class ChannelUserInfoCallback implements com.s1.lib.plugin.PluginResultHandler {

    /**
     * Shared with the caller. The result is stored here before holder.callback is invoked, so both
     * see the same PluginResult.
     */
    final LoginResultHolder holder;

    ChannelUserInfoCallback(LoginResultHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onHandlePluginResult(PluginResult pluginResult) {

        LogUtil.info("UserChannelLogin", "requestUserInfo onSuccess:" + pluginResult.getData());
        // Only an OK result whose data is a JsonObject builds a UserInfo. Any other status is
        // reported as ERROR with a fixed message.
        if (PluginResult.Status.OK == pluginResult.getStatus()) {
            Object obj = pluginResult.getData();
            if (obj instanceof JsonObject) {
                JsonObject data = (JsonObject) obj;
                UserInfo userInfo = new UserInfo();
                // The keys read here match the keys OpenIdCallback writes, so a rename on either
                // side has to be made on both.
                userInfo.openId = data.get("open_id").getAsString();  //open id
                userInfo.sessionId = data.get("session_id").getAsString();  //session id
                userInfo.userId = data.get("userID").getAsString(); //渠道用户ID
                userInfo.gameId = data.get("game_id").getAsString(); //game id
                userInfo.userName = data.get("username").getAsString(); //用户名
                // A loginStatus value that does not parse as a number makes getAsInt throw
                // NumberFormatException.
                userInfo.loginStatus = data.get("loginStatus").getAsInt(); //登录类型

                holder.result = new PluginResult(PluginResult.Status.OK, userInfo);
                holder.callback.onHandlePluginResult(holder.result);
            }
        } else {
            // The incoming error text is not passed on; the handler only ever sees this fixed
            // message.
            holder.result = new PluginResult(PluginResult.Status.ERROR,"get userInfo failed");
            holder.callback.onHandlePluginResult(holder.result);
        }
    }
}
