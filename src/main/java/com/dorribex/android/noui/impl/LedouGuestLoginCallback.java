/*
 * Overrides onToken to write the token pair to GuestAccountDB under the plugin's guestAccountKey
 * before the usual save and account fetch run.
 */
package com.dorribex.android.noui.impl;

import com.dorribex.android.noui.db.GuestAccountDB;

/** The answer to a new guest (LoginRequest type 4): the guest's token is also kept for the next guest login. */
class LedouGuestLoginCallback extends LedouLoginCallback {

    LedouGuestLoginCallback(UserLoginPlugin plugin) {
        super(plugin);
    }

    @Override
    void onToken(String token, String secret) {
        GuestAccountDB.getInstance(plugin.context).saveAccount(plugin.guestAccountKey, token, secret);
        super.onToken(token, secret);
    }
}
