/*
 * Checks the network through DeviceUtil each time it runs and calls the plugin's backgroundLogin
 * only when a network is available. Otherwise it logs and returns, leaving any retry to
 * NetworkChangeReceiver.
 */
package com.dorribex.android.noui.impl;

import com.s1.lib.util.DeviceUtil;
import com.s1.lib.util.LogUtil;

/** The posted background login: it runs when there is a network, else the network receiver posts it again. */
final class BackgroundLoginRunnable implements Runnable {

    final UserLoginPlugin plugin;

    BackgroundLoginRunnable(UserLoginPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void run() {
        if (DeviceUtil.isNetworkAvailable(plugin.context)) {
            plugin.backgroundLogin();
        } else {
            LogUtil.info("UserLoginPlugin", "no network, the background login waits for one");
        }
    }
}
