/*
 * Does the same gameUid step for the plugin's own login. An OK checkUid result is parsed as JSON,
 * result.player_id becomes plugin.gameUid, and plugin.requestOpenId(account) follows. Parse
 * failures and non-OK results are reported to plugin.resultHandler rather than to a handler passed
 * in.
 */
package com.dorribex.android.noui.impl;

import com.dorribex.android.noui.bean.Account;
import com.s1.lib.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类GameUidPluginCallback的功能说明：checkUid回调
 *
 */
final class GameUidPluginCallback implements com.s1.lib.plugin.PluginResultHandler {

    final Account account;
    final UserLoginPlugin plugin;

    GameUidPluginCallback(UserLoginPlugin userLoginPlugin, Account userAccount) {
        this.plugin = userLoginPlugin;
        this.account = userAccount;
    }

    @Override
    public final void onHandlePluginResult(com.s1.lib.plugin.PluginResult result) {
        if (com.s1.lib.plugin.PluginResult.Status.OK == result.getStatus()) {
            LogUtil.debug("UserLoginPlugin", "onAccountRetrieveSucceeded checkUid result:" + result.getMessage());
            try {
                //获取gameUid
                JSONObject object = new JSONObject(result.getMessage());
                if (object != null) {
                    JSONObject data = object.getJSONObject("result");
                    // Set before requestOpenId, because LoginOpenIdCallback reads plugin.gameUid
                    // into the login result.
                    plugin.gameUid = data.getString("player_id");
                    LogUtil.debug("UserLoginPlugin", "result data json:" + data.toString() + " | GameUid:" + plugin.gameUid);
                    plugin.requestOpenId(account);
                } else {
                    plugin.resultHandler.onHandlePluginResult(new com.s1.lib.plugin.PluginResult(
                            com.s1.lib.plugin.PluginResult.Status.ERROR, plugin.getString("server_error")));
                }
            } catch (JSONException e) {
                // A message that is not JSON, or that lacks "result" or "player_id", is reported
                // as an ERROR with the plugin's "server_error" string.
                e.printStackTrace();
                plugin.resultHandler.onHandlePluginResult(new com.s1.lib.plugin.PluginResult(
                        com.s1.lib.plugin.PluginResult.Status.ERROR, plugin.getString("server_error")));
            }
        } else {
            // Non-OK results are forwarded to plugin.resultHandler with their original status and
            // message.
            plugin.resultHandler.onHandlePluginResult(result);
        }
    }
}
