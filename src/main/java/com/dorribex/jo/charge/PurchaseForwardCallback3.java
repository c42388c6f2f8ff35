package com.dorribex.jo.charge;

import com.ixlavik.android.Ixlavik;
import com.s1.lib.plugin.PluginResult;

import java.util.HashMap;

/**
 * Forwards Ixlavik purchase outcomes to a PluginResultListener. The string becomes an OK result;
 * identifier and errorMsg become an ERROR result with a map value.
 */
final class PurchaseForwardCallback3 implements Ixlavik.PurchaseCallback
{
    final ChargePlugin plugin;
    final com.s1.lib.plugin.PluginResultHandler callback;

    PurchaseForwardCallback3(ChargePlugin plugin, com.s1.lib.plugin.PluginResultHandler listener)
    {
        this.plugin = plugin;
        callback = listener;
    }

    @Override
    public final void onPurchaseSucceeded(String identifier)
    {
        // Nothing is forwarded when the listener is null.
        if (callback != null){
            callback.onHandlePluginResult(new PluginResult(PluginResult.Status.OK, identifier));
        }
    }

    @Override
    public final void onPurchaseFailed(String identifier, String errorMsg)
    {
        if (callback != null) {
            HashMap error = new HashMap();
            error.put("identifier", identifier);
            error.put("errorMsg", errorMsg);
            callback.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR, error));
        }
    }
}
