/*
 * Carries the channel login on after checkUid. An OK result is parsed as JSON, result.player_id is
 * stored as the login's gameUid, and the open id request is started with the same account and
 * callback. A parse failure becomes an ERROR result with the "server_error" resource text, and a
 * non-OK result is forwarded unchanged.
 */
package com.dorribex.android.noui.impl;

import com.dorribex.android.noui.bean.Account;
import com.s1.lib.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类GameUidCallback的功能说明：checkUid结果回调
 */
final class GameUidCallback implements com.s1.lib.plugin.PluginResultHandler {

    final UserChannelLogin login;
    final Account account;
    final com.s1.lib.plugin.PluginResultHandler callback;

    GameUidCallback(UserChannelLogin userChannelLogin,Account userAccount,com.s1.lib.plugin.PluginResultHandler resultHandler) {
        this.login = userChannelLogin;
        this.account = userAccount;
        this.callback = resultHandler;
    }

    @Override
    public final void onHandlePluginResult(com.s1.lib.plugin.PluginResult result) {
        if (com.s1.lib.plugin.PluginResult.Status.OK == result.getStatus()) {
            LogUtil.debug("UserChannelLogin", "onAccountRetrieveSucceeded checkUid result:" + result.getMessage());
            try {
                //获取gameUid
                JSONObject object = new JSONObject(result.getMessage());
                if (object != null) {
                    JSONObject data = object.getJSONObject("result");
                    // gameUid must be set before requestOpenId, because OpenIdCallback copies
                    // login.gameUid into the "gameUid" field of the final result.
                    login.gameUid = data.getString("player_id");
                    LogUtil.debug("UserChannelLogin", "result data json:" + data.toString() + " | GameUid:" + login.gameUid);
                    login.requestOpenId(account,callback);
                } else {
                    callback.onHandlePluginResult(new com.s1.lib.plugin.PluginResult(
                            com.s1.lib.plugin.PluginResult.Status.ERROR, login.resources.getString("server_error")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onHandlePluginResult(new com.s1.lib.plugin.PluginResult(
                        com.s1.lib.plugin.PluginResult.Status.ERROR, login.resources.getString("server_error")));
            }
        } else {
            // Error results from CheckUidResponseCallback pass through with their original status
            // and message.
            callback.onHandlePluginResult(result);
        }
    }
}
