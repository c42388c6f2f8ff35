/*
 * Handles the outcome of an account login for UserLoginPlugin. A failure falls back to
 * plugin.ledouGuestLogin(). A success logs the player id and passes the account on.
 */
package com.dorribex.android.noui.impl;

import com.dorribex.android.noui.bean.Account;
import com.s1.lib.internal.ServerError;
import com.s1.lib.util.LogUtil;

final class AccountLoginHandler implements UserLoginPlugin.LoginCallback {

    final UserLoginPlugin plugin;

    AccountLoginHandler(final UserLoginPlugin plugin) {
        this.plugin = plugin;
    }


    @Override
    public final void onError(final ServerError error) {
        // 登录失败，改用游客登录
        plugin.ledouGuestLogin();

    }

    @Override
    public final void onSuccess(final Account account) {
        LogUtil.debug("UserLoginPlugin", "account.player.id=" + account.player.id);
        // The account goes to setTrackEvent with false. A null account or player would throw in
        // the log line before this call.
        plugin.setTrackEvent(account, false);
    }
}
