/*
 * Inherits all of its behaviour from LedouLoginCallback, with no overrides.
 */
package com.dorribex.android.noui.impl;

/** The answer to a login with a saved OAuth account (LoginRequest type 15). */
final class LedouOAuthLoginCallback extends LedouLoginCallback {

    LedouOAuthLoginCallback(UserLoginPlugin plugin) {
        super(plugin);
    }
}
