/*
 * Posted once per listener: it casts the given plugin to OnLoginListener and calls onLogin, so a
 * listener of any other type fails with ClassCastException.
 */
package com.dorribex.android.noui.impl;

import com.s1.lib.plugin.interfaces.PluginInterface;
import com.s1.lib.plugin.leisure.interfaces.OnLoginListener;

/** Tells one OnLoginListener plugin of a login. */
final class LoginListenerNotifier implements Runnable {

    final UserLoginPlugin plugin;
    final PluginInterface listener;

    LoginListenerNotifier(UserLoginPlugin plugin, PluginInterface listener) {
        this.plugin = plugin;
        this.listener = listener;
    }

    @Override
    public void run() {
        ((OnLoginListener) listener).onLogin();
    }
}
