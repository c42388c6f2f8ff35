/*
 * Both calls answer asynchronously through the PluginResultHandler rather than a return value; pay
 * takes the order as a loose key/value map.
 */
package com.dorribex.channel.api;

import android.app.Activity;

import com.s1.lib.plugin.PluginResultHandler;

import java.util.Map;

/** The "switch" plugin: an order paid on an H5 page instead of the channel. */
public interface SwitchPayPlugin {
    void pay(Activity activity, Map<Object, Object> params, PluginResultHandler handler);

    /** OK when this order should go to the H5 page. */
    void isSwatchPay(PluginResultHandler handler);
}
