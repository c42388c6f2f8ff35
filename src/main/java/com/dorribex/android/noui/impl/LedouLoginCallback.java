/*
 * Reads token_key and token_secret from the JsonObject answer and passes them to onToken, which
 * subclasses extend. onToken saves the pair on the plugin, then fetches the account with the
 * callback that accountCallback returns, which subclasses may replace.
 */
package com.dorribex.android.noui.impl;

import com.google.gson.JsonObject;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

/**
 * The answer to a login with name and password: the token is saved and the account fetched. A
 * refused login, like a failed fetch, goes to the account callback's onError.
 */
class LedouLoginCallback implements RequestCallback {

    final UserLoginPlugin plugin;

    LedouLoginCallback(UserLoginPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public final void onSuccess(Object response) {
        JsonObject token = (JsonObject) response;
        onToken(token.get("token_key").getAsString(), token.get("token_secret").getAsString());
    }

    void onToken(String token, String secret) {
        // The save comes first because getAccountInfo immediately starts a fetch of the token's
        // account.
        plugin.saveToken(token, secret);
        plugin.getAccountInfo(accountCallback(), true, true);
    }

    @Override
    public final void onFail(ServerError error) {
        accountCallback().onError(error);
    }

    /** Hears the account fetched with the new token. */
    UserLoginPlugin.LoginCallback accountCallback() {
        return new LedouTokenLoginCallback(plugin);
    }
}
