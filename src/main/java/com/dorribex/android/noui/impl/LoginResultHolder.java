/*
 * Created once per channel login, it serves both as the AccountListener and as the shared box that
 * ChannelUserInfoCallback writes into. onAccountRetrieved does nothing, while onAccountFailed
 * stores an ERROR result carrying the error's err_detail and passes it to callback.
 */
package com.dorribex.android.noui.impl;

import com.dorribex.android.noui.bean.Account;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

/** The end of a channel login: the handler that hears it and the result it heard. */
final class LoginResultHolder implements AccountRetrieveContext.AccountListener {

    final PluginResultHandler callback;
    PluginResult result;

    LoginResultHolder(PluginResultHandler callback) {
        this.callback = callback;
    }

    @Override
    public void onAccountRetrieved(Account account) {
    }

    /** An answer with no account in it ends the login. */
    @Override
    public void onAccountFailed(ServerError error) {
        result = new PluginResult(PluginResult.Status.ERROR, error.err_detail);
        callback.onHandlePluginResult(result);
    }
}
