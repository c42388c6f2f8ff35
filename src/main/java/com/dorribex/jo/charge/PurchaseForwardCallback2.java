/*
 * Forwards Ixlavik purchase callbacks to a plugin result handler. A success becomes an OK result
 * whose value is the identifier. A failure becomes an ERROR result whose value is a map keyed
 * identifier and errorMsg. A null handler means nothing is forwarded.
 */
package com.dorribex.jo.charge;

import com.ixlavik.android.Ixlavik;
import com.s1.lib.plugin.PluginResult;

import java.util.HashMap;

final class PurchaseForwardCallback2 implements Ixlavik.PurchaseCallback
{
    final ChargePlugin plugin;
    final com.s1.lib.plugin.PluginResultHandler callback;

    PurchaseForwardCallback2(ChargePlugin plugin, com.s1.lib.plugin.PluginResultHandler listener)
    {
        this.plugin = plugin;
        callback = listener;
    }

    @Override
    public final void onPurchaseSucceeded(String identifier)
    {
        if (callback != null){
            callback.onHandlePluginResult(new PluginResult(PluginResult.Status.OK, identifier));
        }
    }

    @Override
    public final void onPurchaseFailed(String identifier, String errorMsg)
    {
        if (callback != null) {
            // The map keys are the names the receiver must use to read the failure details.
            HashMap error = new HashMap();
            error.put("identifier", identifier);
            error.put("errorMsg", errorMsg);
            callback.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR, error));
        }
    }
}
