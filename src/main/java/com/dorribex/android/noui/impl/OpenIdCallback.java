/*
 * Finishes a channel login once the open id and session id arrive. It builds the JSON result from
 * the account, login.privacyInfo and login.gameUid, records a login tracking event, reports OK to
 * the given callback, and then calls invokeOnLoginListener. On failure it clears the persisted
 * IsAuthorized flag and reports a bare ERROR. Unlike the plugin path, it writes nothing to UsersDB
 * and changes no login fields.
 */
package com.dorribex.android.noui.impl;

import android.text.TextUtils;

import com.dorribex.android.noui.bean.Account;
import com.dorribex.android.noui.bean.SocialLoginId;
import com.google.gson.JsonObject;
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
        SocialLoginId social = (SocialLoginId) response;
        JsonObject data = new JsonObject();
        data.addProperty("extra_info", login.privacyInfo);
        data.addProperty("game_id", account.game.id);
        data.addProperty("open_id", social.openid);
        data.addProperty("session_id", social.sessionid);
        data.addProperty("avatarUrl", account.player.avatar_url);
        data.addProperty("username", account.player.nickname);
        data.addProperty("nickname", account.player.nick_name);
        data.addProperty("userID", account.player.id);
        data.addProperty("gameUid", login.gameUid);
        // loginStatus is 4 when the player has a phone and 6 otherwise. The value goes only into
        // this result and is not stored on the login.
        if (!TextUtils.isEmpty(account.player.phone)) {
            data.addProperty("loginStatus", 4);
        } else {
            data.addProperty("loginStatus", 6);
        }

        //DSTATE登录打点
        login.dlogLoginTrack(account.player.id, social.openid, account.game.id);

        PluginResult result = new PluginResult(PluginResult.Status.OK, data);
        if (callback != null) {
            callback.onHandlePluginResult(result);
            LogUtil.debug("UserChannelLogin", "login response result:" + result.getMessage());
        }

        // The login listener is called whether or not a callback was supplied.
        login.invokeOnLoginListener();
    }

    @Override
    public final void onFail(ServerError e) {
        // Only the persisted flag changes on failure; the login object keeps its gameUid and other
        // fields.
        SdkContext.getInstance().putValue("IsAuthorized", false);
        SdkContext.getInstance().save();
        if (callback != null) {
            callback.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR));
        }
        LogUtil.error("UserChannelLogin", "get openid error:" + e.toString());
    }
}
