/*
 * Reports an SMS-billed purchase to the optional Mars SDK once the product price arrives.
 * SmsOrderCompletionHandler creates one instance for each purchase that completes with code 1. It
 * does so right after submitting the SMS report, and passes the instance to the plugin's getPrice
 * call. The price is the value of the plugin result. The activity and log tag come from the
 * handler, and methodId comes from the stored purchase result.
 */
package com.dorribex.jo.charge;

import com.ixlavik.android.Ixlavik;
import com.s1.lib.internal.SdkContext;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.util.LogUtil;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

final class MarsCreateOrderAfterSms implements com.s1.lib.plugin.PluginResultHandler
{
    final SmsOrderCompletionHandler handler;
    final Ixlavik.PurchaseCallback2.PurchaseResult result;

    MarsCreateOrderAfterSms(SmsOrderCompletionHandler handler, Ixlavik.PurchaseCallback2.PurchaseResult purchaseResult)
    {
        this.handler = handler;
        result = purchaseResult;
    }

    @Override
    public final void onHandlePluginResult(com.s1.lib.plugin.PluginResult pluginResult)
    {
        // Only an OK result carries a price; any other status logs the failure message and skips
        // the Mars order.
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
                // Handed unchanged to a float parameter; invoke unboxes and widens it, and a value
                // it cannot convert throws into the catch below.
                args[2] = pluginResult.getValue();
                args[3] = null;
                args[4] = SdkContext.getInstance().getChannelId();
                Object target = null;
                // A non-static CreateOrder needs an instance, created with the no-argument
                // constructor; a static one is called with a null target.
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
