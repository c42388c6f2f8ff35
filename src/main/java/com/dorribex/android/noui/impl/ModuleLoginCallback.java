/*
 * Success and failure are handled exactly as in LedouTokenLoginCallback.
 */
package com.dorribex.android.noui.impl;

/** The account of a third-party login bound on the account server. */
final class ModuleLoginCallback extends LedouTokenLoginCallback {

    ModuleLoginCallback(UserLoginPlugin plugin) {
        super(plugin);
    }
}
