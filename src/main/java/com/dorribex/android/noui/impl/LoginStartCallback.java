/*
 * Keeps the guest token saving but returns the plugin's loginCallback as the account callback, so
 * both success and failure go there.
 */
package com.dorribex.android.noui.impl;

/** The new guest of a background login: its account, or its failure, goes to the background login callback. */
final class LoginStartCallback extends LedouGuestLoginCallback {

    LoginStartCallback(UserLoginPlugin plugin) {
        super(plugin);
    }

    @Override
    UserLoginPlugin.LoginCallback accountCallback() {
        return plugin.loginCallback;
    }
}
