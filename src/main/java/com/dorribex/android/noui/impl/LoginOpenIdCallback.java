/*
 * Finishes the plugin login once the open id and session id arrive. It may record the account in
 * UsersDB, fills the plugin's user and openId, and builds a JSON result of game, identity and
 * login-status fields. It then records tracking events, reports OK to plugin.resultHandler, and
 * finally calls invokeOnLoginListener. On failure it clears accountRetrieved and the persisted
 * IsAuthorized flag and reports a bare ERROR.
 */
package com.dorribex.android.noui.impl;

import android.text.TextUtils;

import com.dorribex.android.noui.db.UsersDB;
import com.dorribex.android.noui.bean.Account;
import com.dorribex.android.noui.bean.LedouAccounts;
import com.dorribex.android.noui.bean.SocialLoginId;
import com.google.gson.JsonObject;
import com.s1.lib.config.SdkConfig;
import com.s1.lib.internal.SdkContext;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.util.LogUtil;

/**
 * 类LoginOpenIdCallback的功能说明：获取open id 和 session id后的回调
 *
 */
final class LoginOpenIdCallback implements RequestCallback {

    final Account account;
    final UserLoginPlugin plugin;

    LoginOpenIdCallback(UserLoginPlugin userLoginPlugin, Account userAccount) {
        this.plugin = userLoginPlugin;
        this.account = userAccount;
    }

    @Override
    public final void onSuccess(Object response) {
        LogUtil.info("UserLoginPlugin", "Open id & session id are got.");
        // The response must be a SocialLoginId, or this cast throws ClassCastException before any
        // state changes.
        SocialLoginId social = (SocialLoginId) response;

        if (SdkConfig.isLedouAccountEnabled() && 1 == plugin.loginSource) {
            LedouAccounts ledouAccount = new LedouAccounts();
            // The phone is used as the username only when it is non-empty and the nickname starts
            // with "player". For example, nickname "player42" with a phone saves the phone, while
            // nickname "Kai" saves "Kai" even when a phone exists.
            if (!TextUtils.isEmpty(account.player.phone) && account.player.nickname.startsWith("player")) {
                ledouAccount.username = account.player.phone;
            } else {
                ledouAccount.username = account.player.nickname;
            }
            ledouAccount.appkey = SdkContext.getInstance().getConsumerKey();
            ledouAccount.openid = social.openid;
            ledouAccount.token = plugin.userHelper.getToken();
            UsersDB.getInstance().saveAccount(ledouAccount);
        }

        // For loginType 1, the account is stored under plugin.loginName twice: first through
        // saveAccount, then through saveTokenAccount, which also carries the secret.
        if (1 == plugin.loginType) {
            LedouAccounts tokenAccount = new LedouAccounts();
            tokenAccount.username = plugin.loginName;
            tokenAccount.appkey = SdkContext.getInstance().getConsumerKey();
            tokenAccount.openid = social.openid;
            tokenAccount.token = plugin.userHelper.getToken();
            UsersDB.getInstance().saveAccount(tokenAccount);
            tokenAccount.token = plugin.userHelper.getToken();
            tokenAccount.secret = plugin.userHelper.getSecret();
            UsersDB.getInstance().saveTokenAccount(plugin.context, tokenAccount);
        }

        // The user and openId are filled before the result is dispatched, so the result handler
        // and the login listener can read them.
        plugin.user = new UserLoginPlugin.User();
        plugin.user.avatarUrl = account.player.avatar_url;
        plugin.user.username = account.player.nickname;
        plugin.user.userID = account.player.id;
        plugin.openId = social.openid;

        JsonObject data = new JsonObject();
        data.addProperty("extra_info", plugin.extraInfo);
        // game_id and the tracking calls read plugin.account.game.id, while the player fields come
        // from this callback's account.
        data.addProperty("game_id", plugin.account.game.id);
        data.addProperty("open_id", social.openid);
        data.addProperty("session_id", social.sessionid);
        data.addProperty("avatarUrl", account.player.avatar_url);
        data.addProperty("username", account.player.nickname);
        data.addProperty("nickname", account.player.nick_name);
        data.addProperty("userID", account.player.id);
        data.addProperty("gameUid", plugin.gameUid); //增加游戏id
        if (!TextUtils.isEmpty(this.account.player.phone)) {
            // Writing 4 into plugin.loginSource persists on the plugin. A login that started with
            // source 3 but has a phone therefore reports 4, and the register tracking below is
            // skipped.
            plugin.loginSource = 4;
        }
        data.addProperty("loginStatus", plugin.loginSource);
        if (3 == plugin.loginSource) {
            //DSTATE注册打点
            plugin.dlogRegisterTrack(account.player.id, social.openid, plugin.account.game.id);
        }

        //DSTATE登录打点
        plugin.dlogLoginTrack(account.player.id, social.openid, plugin.account.game.id);

        PluginResult result = new PluginResult(PluginResult.Status.OK, data);
        if (plugin.resultHandler != null) {
            plugin.resultHandler.onHandlePluginResult(result);
            LogUtil.debug("UserLoginPlugin", "login response result:" + result.getMessage());
        }

        // The login listener is called even when plugin.resultHandler is null.
        plugin.invokeOnLoginListener();
    }

    @Override
    public final void onFail(ServerError e) {
        // Failure resets both the in-memory accountRetrieved flag and the saved IsAuthorized flag
        // before any handler is told.
        plugin.accountRetrieved = false;
        SdkContext.getInstance().putValue("IsAuthorized", false);
        SdkContext.getInstance().save();
        if (plugin.resultHandler != null) {
            plugin.resultHandler.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR));
        }
        LogUtil.error("UserLoginPlugin", "get openid error:" + e.toString());
    }
}
