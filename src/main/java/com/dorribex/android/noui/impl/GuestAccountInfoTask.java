/*
 * Adds nothing to AccountInfoTask; the guest path simply has its own type.
 */
package com.dorribex.android.noui.impl;

/** Fetches the account of the saved guest token, as any token's. */
final class GuestAccountInfoTask extends AccountInfoTask {

    GuestAccountInfoTask(UserLoginPlugin plugin, boolean needToDraw, boolean guest, UserLoginPlugin.LoginCallback handler) {
        super(plugin, needToDraw, guest, handler);
    }
}
