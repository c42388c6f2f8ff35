/*
 * The default account callback of LedouLoginCallback. Success passes the account to setTrackEvent
 * with false, the flag that RegisterAccountCallback sets to true. Failure sends the error text to
 * the plugin's resultHandler as an ERROR result.
 */
package com.dorribex.android.noui.impl;

import com.dorribex.android.noui.bean.Account;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.PluginResult;

/**
 * The account of a login the game asked for: it is tracked as a session start (the login result
 * itself follows the open id), and a failure reaches the plugin's result handler as ERROR.
 */
class LedouTokenLoginCallback implements UserLoginPlugin.LoginCallback {

    final UserLoginPlugin plugin;

    LedouTokenLoginCallback(UserLoginPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void onSuccess(Account account) {
        plugin.setTrackEvent(account, false);
    }

    @Override
    public void onError(ServerError error) {
        // When no resultHandler is set, the error goes nowhere.
        if (plugin.resultHandler != null) {
            plugin.resultHandler.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR, error.toString()));
        }
    }
}
