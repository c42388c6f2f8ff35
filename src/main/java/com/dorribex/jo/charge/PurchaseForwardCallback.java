package com.dorribex.jo.charge;

import com.ixlavik.android.Ixlavik;
import com.s1.lib.plugin.PluginResult;

import java.util.HashMap;

/**
 * Adapts Ixlavik purchase callbacks to a PluginResultListener. Success passes the string on as an OK
 * result; failure passes identifier and errorMsg in a map as an ERROR result.
 */
final class PurchaseForwardCallback implements Ixlavik.PurchaseCallback
{
    final ChargePlugin plugin;
    final com.s1.lib.plugin.PluginResultHandler callback;

    PurchaseForwardCallback(ChargePlugin plugin, com.s1.lib.plugin.PluginResultHandler listener)
    {
        this.plugin = plugin;
        callback = listener;
    }

    @Override
    public final void onPurchaseSucceeded(String identifier)
    {
        // With a null listener both callbacks do nothing.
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
