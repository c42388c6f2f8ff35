/*
 * Reports a purchase to the optional Mars SDK once the product price arrives.
 * OrderCompletionHandler creates one instance for each purchase that completes with code 1 and
 * passes it to the plugin's getPrice call. The price comes back here as the value of the plugin
 * result. The activity and log tag are read through the handler, and the methodId is taken from
 * the stored purchase result.
 */
package com.dorribex.jo.charge;

import com.ixlavik.android.Ixlavik;
import com.s1.lib.internal.SdkContext;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.util.LogUtil;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

final class MarsCreateOrderAfterPurchase implements com.s1.lib.plugin.PluginResultHandler
{
    final OrderCompletionHandler handler;
    final Ixlavik.PurchaseCallback2.PurchaseResult result;

    MarsCreateOrderAfterPurchase(OrderCompletionHandler handler, Ixlavik.PurchaseCallback2.PurchaseResult purchaseResult)
    {
        this.handler = handler;
        result = purchaseResult;
    }

    @Override
    public final void onHandlePluginResult(com.s1.lib.plugin.PluginResult pluginResult)
    {
        // Only an OK result carries a price; any other status just logs the message, and no Mars
        // order is created.
        if (PluginResult.Status.OK == pluginResult.getStatus()) {
            LogUtil.info(handler.plugin.tag, (new StringBuilder("MARS methodId:" )).append(result.methodId).append(",price:").append(pluginResult.getValue()).append(",ChannelId:").append(SdkContext.getInstance().getChannelId()).toString());
            // The Mars SDK is optional, so it is only reached through reflection
            try
            {
                Class marsClass = Class.forName("com.is.mars.marsInterface");
                Method method = marsClass.getMethod("CreateOrder", new Class[] {
                    android.content.Context.class, Integer.TYPE, Float.TYPE, java.lang.String.class, java.lang.String.class
                });
                Object args[] = new Object[5];
                args[0] = handler.activity;
                args[1] = Integer.valueOf(result.methodId);
                // The argument is passed as-is to a float parameter, so invoke must unbox it and
                // widen it to float; a value that cannot be converted makes invoke throw, and the
                // catch below handles it.
                args[2] = pluginResult.getValue();
                args[3] = null;
                args[4] = SdkContext.getInstance().getChannelId();
                Object target = null;
                // An instance method needs a receiver, so one is built with the no-argument
                // constructor; for a static method, invoke ignores the null target.
                if (!Modifier.isStatic(method.getModifiers())){
                    target = marsClass.newInstance();
                }
                method.invoke(target, args);
            }catch (Exception e){
                e.printStackTrace();
            }
        } else
        {
            LogUtil.error(handler.plugin.tag, (new StringBuilder("mars \u83b7\u53d6\u91d1\u989d\u5931\u8d25\uff1a")).append(pluginResult.getMessage()).toString());
        }
    }
}
