package com.dorribex.android.noui.impl;

import com.ixlavik.single.pack.entity.UserInfo;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.util.LogUtil;

/**
 * 类UserInfoCallback2的功能说明：用户渠道登录   requestUserInfo方法中Open id & session id请求完成后的回调
 */
final class UserInfoCallback2 implements com.s1.lib.plugin.PluginResultHandler {

    /**
     * Shared with the caller. The result is stored here before holder.callback is invoked, so both
     * see the same PluginResult.
     */
    final LoginResultHolder holder;

    UserInfoCallback2(LoginResultHolder holder) {
        this.holder = holder;
    }

    @Override
    public final void onHandlePluginResult(com.s1.lib.plugin.PluginResult pluginResult) {

        LogUtil.info("UserChannelLogin", "requestUserInfo onSuccess:" + pluginResult.getData());
        // Only an OK result whose data is a com.google.gson.JsonObject builds a UserInfo. Any other status is
        // reported as ERROR with a fixed message.
        if (PluginResult.Status.OK == pluginResult.getStatus()) {
            Object obj = pluginResult.getData();
            if (obj instanceof com.google.gson.JsonObject) {
                com.google.gson.JsonObject params = (com.google.gson.JsonObject) obj;
                UserInfo userInfo = new UserInfo();
                // The keys read here match the keys OpenIdCallback writes, so a rename on either
                // side has to be made on both.
                userInfo.openId = params.get("open_id").getAsString();  //open id
                userInfo.sessionId = params.get("session_id").getAsString();  //session id
                userInfo.userId = params.get("userID").getAsString(); //渠道用户ID
                userInfo.gameId = params.get("game_id").getAsString(); //game id
                userInfo.userName = params.get("username").getAsString(); //用户名
                userInfo.loginStatus = params.get("loginStatus").getAsInt(); //登录类型

                holder.result = new PluginResult(PluginResult.Status.OK, userInfo);
                holder.callback.onHandlePluginResult(holder.result);
            }
        } else {
            holder.result = new PluginResult(PluginResult.Status.ERROR,"get userInfo failed");
            holder.callback.onHandlePluginResult(holder.result);
        }
    }
}
