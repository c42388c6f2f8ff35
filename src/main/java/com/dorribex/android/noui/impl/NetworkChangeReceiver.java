/*
 * On any broadcast it checks that the plugin's accountRetrieved is still false and that a network
 * is available. Only when both hold does it call resetLogin, so broadcasts after a successful
 * retrieval change nothing.
 */
package com.dorribex.android.noui.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.s1.lib.util.DeviceUtil;

/** Starts the background login again when the network comes back before an account was retrieved. */
final class NetworkChangeReceiver extends BroadcastReceiver {

    final UserLoginPlugin plugin;

    NetworkChangeReceiver(UserLoginPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!plugin.accountRetrieved && DeviceUtil.isNetworkAvailable(context)) {
            plugin.resetLogin();
        }
    }
}
