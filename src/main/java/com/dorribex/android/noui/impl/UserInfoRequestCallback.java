/*
 * Adds nothing to LedouTokenLoginCallback; the constructor only hands the plugin up to it.
 */
package com.dorribex.android.noui.impl;

/** The account of a token the caller gave to requestUserInfo. */
final class UserInfoRequestCallback extends LedouTokenLoginCallback {

    UserInfoRequestCallback(UserLoginPlugin plugin) {
        super(plugin);
    }
}
