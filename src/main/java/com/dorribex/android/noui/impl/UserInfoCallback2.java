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
        // Only an OK result whose data is a com.s1.e.a.z builds a UserInfo. Any other status is
        // reported as ERROR with a fixed message.
        if (PluginResult.Status.OK == pluginResult.getStatus()) {
            Object obj = pluginResult.getData();
            if (obj instanceof com.s1.e.a.z) {
                com.s1.e.a.z params = (com.s1.e.a.z) obj;
                UserInfo userInfo = new UserInfo();
                // The keys read here match the keys OpenIdCallback writes, so a rename on either
                // side has to be made on both.
                userInfo.openId = params.b("open_id").b();  //open id
                userInfo.sessionId = params.b("session_id").b();  //session id
                userInfo.userId = params.b("userID").b(); //渠道用户ID
                userInfo.gameId = params.b("game_id").b(); //game id
                userInfo.userName = params.b("username").b(); //用户名
                userInfo.loginStatus = params.b("loginStatus").h(); //登录类型

                holder.result = new PluginResult(PluginResult.Status.OK, userInfo);
                holder.callback.onHandlePluginResult(holder.result);
            }
        } else {
            holder.result = new PluginResult(PluginResult.Status.ERROR,"get userInfo failed");
            holder.callback.onHandlePluginResult(holder.result);
        }
    }
}
