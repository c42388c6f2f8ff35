/*
 * A Runnable that, when run, sends GET account/verify_credentials, to be parsed into Account, and
 * acts as its own callback. On success the plugin's onAccountRetrieveSucceeded runs first and the
 * optional handler second, so the handler sees the plugin already updated. On failure only the
 * handler hears, so with a null handler the error is dropped.
 */
package com.dorribex.android.noui.impl;

import com.dorribex.android.noui.bean.Account;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.RequestHelper;
import com.s1.lib.internal.ServerError;

/**
 * Fetches the account of the token in the store (account/verify_credentials): the plugin takes
 * it, then the handler (which may be null) hears of it or of the error.
 */
class AccountInfoTask implements Runnable, RequestCallback {

    final UserLoginPlugin plugin;
    final UserLoginPlugin.LoginCallback handler;

    AccountInfoTask(UserLoginPlugin plugin, boolean needToDraw, boolean guest, UserLoginPlugin.LoginCallback handler) {
        this.plugin = plugin;
        this.handler = handler;
    }

    @Override
    public final void run() {
        RequestHelper.request("GET", "account/verify_credentials", null, 257, Account.class, this);
    }

    @Override
    public final void onSuccess(Object response) {
        plugin.onAccountRetrieveSucceeded((Account) response);
        if (handler != null) {
            handler.onSuccess((Account) response);
        }
    }

    @Override
    public final void onFail(ServerError error) {
        if (handler != null) {
            handler.onError(error);
        }
    }
}
