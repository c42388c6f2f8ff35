/*
 * Handles the token exactly as LedouLoginCallback does, with no overrides.
 */
package com.dorribex.android.noui.impl;

/** The answer to a login with a phone and its code (LoginRequest type 16). */
final class LoginByPhoneCallback extends LedouLoginCallback {

    LoginByPhoneCallback(UserLoginPlugin plugin) {
        super(plugin);
    }
}
