/*
 * A Runnable that asks the server for the game-specific player id of an account. It builds a POST
 * form from the account's game id and player id plus the nudid and udid held by SdkContext, and
 * adds an Authorization header. The reply goes to CheckUidResponseCallback, which reports through
 * the handler stored here.
 */
package com.dorribex.android.noui.impl;

import com.ixlavik.lingdo.utilities.basic.net.okhttp.HttpManager;
import com.ixlavik.lingdo.utilities.basic.net.okhttp.HttpRequest;
import com.dorribex.android.noui.bean.Account;
import com.s1.lib.internal.HttpHelper;
import com.s1.lib.internal.SdkContext;
import com.s1.lib.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 类CheckUidRequest的功能说明：checkUid请求
 */
final class CheckUidRequest implements Runnable {

    final Account account;
    final UserChannelLogin login;
    final com.s1.lib.plugin.PluginResultHandler callback;

    CheckUidRequest(UserChannelLogin userChannelLogin,Account userAccount,com.s1.lib.plugin.PluginResultHandler resultHandler) {
        this.login = userChannelLogin;
        this.account = userAccount;
        this.callback = resultHandler;
    }

    @Override
    public final void run() {
        // The account and its game and player must be non-null, or run throws NullPointerException
        // before any request is built.
        String gameId = account.game.id;
        String userId = account.player.id;
        Map<String, String> params = new HashMap();
        params.put("game_id", gameId);
        params.put("uid", userId);

        String url = com.s1.lib.config.SdkConfig.baseUrl + "account/getPlayerId";
        LogUtil.debug("UserChannelLogin", "checkUid url:" + url + ",userId:" + userId + ",gameid:" + gameId);
        params.put("nudid", SdkContext.getInstance().getNudid());
        params.put("udid", SdkContext.getInstance().getUdid());
        HttpRequest request = HttpRequest.convert(url, params).method(HttpRequest.Method.POST)
                .addHeader("Authorization", HttpHelper.buildAuthorization(url, 4353, "POST"));

        // The callback keeps this request object so it can reach the stored result handler when
        // the reply arrives.
        HttpManager.loadHttpRequest(request, new CheckUidResponseCallback(this));
    }
}
