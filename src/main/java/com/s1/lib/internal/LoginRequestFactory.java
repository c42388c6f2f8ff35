/*
 * Maps a numeric login type to the account path of a new LoginRequest. The caller then adds that
 * type's fields with addParam and calls start.
 */
package com.s1.lib.internal;

import android.content.Context;

/** The account server's login requests by type. */
public final class LoginRequestFactory {

    private LoginRequestFactory() {
    }

    /**
     * Type 0: name and password (login_name, login_password); 4: a new guest; 15: an account saved
     * after an OAuth login (app_key, access_token, open_id); 16: a phone and its code (phone, code).
     */
    public static LoginRequest create(Context context, int type) {
        switch (type) {
            case 0:
                return new LoginRequest(context, "account/login");
            case 4:
                return new LoginRequest(context, "account/guest");
            case 15:
                return new LoginRequest(context, "account/oauth_login");
            case 16:
                return new LoginRequest(context, "account/phone_login");
            default:
                // Any type not listed, e.g. 1, fails here at once and no request is sent.
                throw new IllegalArgumentException("no login type " + type);
        }
    }
}
