/*
 * Small app-level checks built on the plugin manager.
 */
package com.s1.lib.util;

import android.app.Activity;

import com.dorribex.channel.api.ChannelApi;
import com.s1.lib.plugin.PluginManager;

public final class AppUtil {

    private AppUtil() {
    }

    /** Whether the "jo" plugin drives a channel that can take payments. */
    public static boolean isChannelPayEnabled(Activity activity) {
        // A build without the jo plugin gives null, so this returns false instead of failing.
        ChannelApi jo = (ChannelApi) PluginManager.getInstance(null).getPlugin("jo");
        return jo != null && jo.isChannelEnable(activity);
    }
}
