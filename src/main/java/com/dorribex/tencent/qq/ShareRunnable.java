/*
 * Calls QQ's share with the shared Tencent instance and the shared share listener, so every share
 * answers through that one listener.
 */
package com.dorribex.tencent.qq;

import android.app.Activity;
import android.os.Bundle;

/** Hands the message to QQ on the main thread; the share's answer goes to the plugin's share listener. */
final class ShareRunnable implements Runnable {
    final TencentUserPlugin plugin;
    final Activity activity;
    final Bundle bundle;

    ShareRunnable(TencentUserPlugin plugin, Activity activity, Bundle bundle) {
        this.plugin = plugin;
        this.activity = activity;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        TencentUserPlugin.tencent.shareToQQ(activity, bundle, TencentUserPlugin.shareListener);
    }
}
