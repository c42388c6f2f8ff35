package com.dorribex.android.noui.impl;

import android.text.TextUtils;

import com.dorribex.android.noui.bean.Account;
import com.dorribex.android.noui.bean.SocialLoginId;
import com.s1.lib.internal.SdkContext;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.util.LogUtil;

/**
 * 类OpenIdCallback的功能说明：获取open id 和 session id后的回调
 */
final class OpenIdCallback implements RequestCallback {

    final Account account;
    final UserChannelLogin login;
    final com.s1.lib.plugin.PluginResultHandler callback;

    OpenIdCallback(UserChannelLogin userChannelLogin,Account userAccount,com.s1.lib.plugin.PluginResultHandler resultHandler) {
        this.login = userChannelLogin;
        this.account = userAccount;
        this.callback = resultHandler;
    }

    @Override
    public final void onSuccess(Object response) {
        LogUtil.info("UserChannelLogin", "Open id & session id are got.");
        // The response is expected to be a SocialLoginId.
        SocialLoginId social = (SocialLoginId) response;
        com.google.gson.JsonObject zObj = new com.google.gson.JsonObject();
        zObj.addProperty("extra_info", login.privacyInfo);
        zObj.addProperty("game_id", account.game.id);
        zObj.addProperty("open_id", social.openid);
        zObj.addProperty("session_id", social.sessionid);
        zObj.addProperty("avatarUrl", account.player.avatar_url);
        zObj.addProperty("username", account.player.nickname);
        zObj.addProperty("nickname", account.player.nick_name);
        zObj.addProperty("userID", account.player.id);
        zObj.addProperty("gameUid", login.gameUid);
        // loginStatus is 4 when the player has a phone number and 6 otherwise.
        if (!TextUtils.isEmpty(account.player.phone)) {
            zObj.addProperty("loginStatus", 4);
        } else {
            zObj.addProperty("loginStatus", 6);
        }

        //DSTATE登录打点
        login.dlogLoginTrack(account.player.id, social.openid, account.game.id);

        // Tracking runs before the result is delivered. callback may be null, but
        // invokeOnLoginListener runs regardless.
        PluginResult result = new PluginResult(PluginResult.Status.OK, zObj);
        if (callback != null) {
            callback.onHandlePluginResult(result);
            LogUtil.debug("UserChannelLogin", "login response result:" + result.getMessage());
        }

        login.invokeOnLoginListener();
    }

    @Override
    public final void onFail(ServerError e) {
        // A failed open id fetch clears IsAuthorized and reports ERROR with no message.
        SdkContext.getInstance().putValue("IsAuthorized", false);
        SdkContext.getInstance().save();
        if (callback != null) {
            callback.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR));
        }
        LogUtil.error("UserChannelLogin", "get openid error:" + e.toString());
    }
}
