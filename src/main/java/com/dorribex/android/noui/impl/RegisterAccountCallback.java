/*
 * Reaches the plugin and the handler through the owning RegisterCallback. Success calls
 * setTrackEvent with true, marking a registration. Failure sends the error text as ERROR to
 * owner.callback, which must therefore be non-null.
 */
package com.dorribex.android.noui.impl;

import com.dorribex.android.noui.bean.Account;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.PluginResult;

/** The account of a new registration: tracked as a registration; a failure goes to the register handler. */
final class RegisterAccountCallback implements UserLoginPlugin.LoginCallback {

    final RegisterCallback owner;

    RegisterAccountCallback(RegisterCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(Account account) {
        owner.plugin.setTrackEvent(account, true);
    }

    @Override
    public void onError(ServerError error) {
        owner.callback.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR, error.toString()));
    }
}
