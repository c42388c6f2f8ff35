package com.dorribex.android.noui.impl;

import android.text.TextUtils;

import com.dorribex.android.noui.account.LedouAccountStore;
import com.dorribex.android.noui.bean.Account;
import com.dorribex.android.noui.bean.LedouAccounts;
import com.dorribex.android.noui.bean.SocialLoginId;
import com.s1.lib.config.SdkConfig;
import com.s1.lib.internal.SdkSettings;
import com.s1.lib.internal.ServerCallback;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.util.LogUtil;

/**
 * 类LoginOpenIdCallback的功能说明：获取open id 和 session id后的回调
 *
 */
final class LoginOpenIdCallback implements ServerCallback {

    final Account account;
    final UserLoginPlugin plugin;

    LoginOpenIdCallback(UserLoginPlugin userLoginPlugin, Account userAccount) {
        this.plugin = userLoginPlugin;
        this.account = userAccount;
    }

    @Override
    public final void onSuccess(Object response) {
        LogUtil.info("UserLoginPlugin", "Open id & session id are got.");
        SocialLoginId social = (SocialLoginId) response;

        // The Ledou account store gets an entry only when it is enabled and loginSource is 1.
        if (SdkConfig.isLedouAccountEnabled() && 1 == plugin.loginSource) {
            LedouAccounts qqwx = new LedouAccounts();
            // The phone number replaces the name only when a phone is set and the nickname starts
            // with "player".
            if (!TextUtils.isEmpty(account.player.phone) && account.player.nickname.startsWith("player")) {
                qqwx.username = account.player.phone;
            } else {
                qqwx.username = account.player.nickname;
            }
            qqwx.appkey = SdkSettings.getInstance().getAppKey();
            qqwx.openid = social.openid;
            qqwx.token = plugin.userHelper.getToken();
            LedouAccountStore.getInstance().saveAccount(qqwx);
        }

        // For loginType 1 the account is saved twice: once with the token, then to the token store
        // with both the token and the secret.
        if (1 == plugin.loginType) {
            LedouAccounts tokenAccount = new LedouAccounts();
            tokenAccount.username = plugin.loginName;
            tokenAccount.appkey = SdkSettings.getInstance().getAppKey();
            tokenAccount.openid = social.openid;
            tokenAccount.token = plugin.userHelper.getToken();
            LedouAccountStore.getInstance().saveAccount(tokenAccount);
            tokenAccount.token = plugin.userHelper.getToken();
            tokenAccount.secret = plugin.userHelper.getSecret();
            LedouAccountStore.getInstance().saveTokenAccount(plugin.context, tokenAccount);
        }

        // plugin.user is replaced on every successful open id fetch.
        plugin.user = new UserLoginPlugin.User();
        plugin.user.avatarUrl = account.player.avatar_url;
        plugin.user.username = account.player.nickname;
        plugin.user.userID = account.player.id;

        com.s1.e.a.z zObj = new com.s1.e.a.z();
        zObj.a("extra_info", plugin.extraInfo);
        // game_id is read from plugin.account, not from the account passed in. The player fields
        // come from the account passed in.
        zObj.a("game_id", plugin.account.game.id);
        zObj.a("open_id", social.openid);
        zObj.a("session_id", social.sessionid);
        zObj.a("avatarUrl", account.player.avatar_url);
        zObj.a("username", account.player.nickname);
        zObj.a("nickname", account.player.nick_name);
        zObj.a("userID", account.player.id);
        zObj.a("gameUid", plugin.gameUid); //增加游戏id
        // A phone number sets loginSource to 4 on the plugin itself, which overrides a 3. For
        // example, a loginSource of 3 with a phone becomes 4, so the register tracking below is
        // skipped.
        if (!TextUtils.isEmpty(this.account.player.phone)) {
            plugin.loginSource = 4;
        }
        zObj.a("loginStatus", plugin.loginSource);
        if (3 == plugin.loginSource) {
            //DSTATE注册打点
            plugin.dlogRegisterTrack(account.player.id, social.openid, plugin.account.game.id);
        }

        //DSTATE登录打点
        plugin.dlogLoginTrack(account.player.id, social.openid, plugin.account.game.id);

        // Tracking runs before the result is delivered. The login listener fires even when
        // resultHandler is null.
        PluginResult result = new PluginResult(PluginResult.Status.OK, zObj);
        if (plugin.resultHandler != null) {
            plugin.resultHandler.onHandlePluginResult(result);
            LogUtil.debug("UserLoginPlugin", "login response result:" + result.getMessage());
        }

        plugin.invokeOnLoginListener();
    }

    @Override
    public final void onFail(ServerError e) {
        // accountRetrieved and IsAuthorized are both cleared before ERROR is reported.
        plugin.accountRetrieved = false;
        SdkSettings.getInstance().setProperty("IsAuthorized", false);
        SdkSettings.getInstance().save();
        if (plugin.resultHandler != null) {
            plugin.resultHandler.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR));
        }
        LogUtil.error("UserLoginPlugin", "get openid error:" + e.toString());
    }
}
