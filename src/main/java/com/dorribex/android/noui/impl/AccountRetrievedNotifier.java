/*
 * A Runnable that only calls closeLoadingBar on the plugin; whoever posts it decides the thread it
 * runs on.
 */
package com.dorribex.android.noui.impl;

/** Posted once the account is retrieved: the plugin's loading bar goes away. */
final class AccountRetrievedNotifier implements Runnable {

    final UserLoginPlugin plugin;

    AccountRetrievedNotifier(UserLoginPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void run() {
        plugin.closeLoadingBar();
    }
}
