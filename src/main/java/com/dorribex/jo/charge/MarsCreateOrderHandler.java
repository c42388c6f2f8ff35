/*
 * Creates a Mars SDK order when a price lookup succeeds. The order is built from the activity and
 * log tag of an OrderCallback and the methodId of a stored purchase result. The price arrives as
 * the plugin result value. The channel id comes from the SdkContext singleton at call time. The
 * Mars class is looked up by name and called through reflection, so the code compiles and runs
 * without that SDK present.
 */
package com.dorribex.jo.charge;

import com.ixlavik.android.Ixlavik;
import com.s1.lib.internal.SdkContext;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.util.LogUtil;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

final class MarsCreateOrderHandler implements com.s1.lib.plugin.PluginResultHandler
{
    final OrderCallback orderCallback;
    final Ixlavik.PurchaseCallback2.PurchaseResult result;

    MarsCreateOrderHandler(OrderCallback orderCallback, Ixlavik.PurchaseCallback2.PurchaseResult result)
    {
        this.orderCallback = orderCallback;
        this.result = result;
    }

    @Override
    public final void onHandlePluginResult(com.s1.lib.plugin.PluginResult pluginResult)
    {
        // Anything but OK means no price, so only the failure message is logged.
        if (PluginResult.Status.OK == pluginResult.getStatus()) {
            LogUtil.info(orderCallback.plugin.tag, (new StringBuilder("MARS methodId:" )).append(result.methodId).append(",price:").append(pluginResult.getValue()).append(",ChannelId:").append(SdkContext.getInstance().getChannelId()).toString());
            // The Mars SDK is optional, so it is only reached through reflection
            try
            {
                Class marsClass = Class.forName("com.is.mars.marsInterface");
                Method method = marsClass.getMethod("CreateOrder", new Class[] {
                    android.content.Context.class, Integer.TYPE, Float.TYPE, java.lang.String.class, java.lang.String.class
                });
                Object args[] = new Object[5];
                args[0] = orderCallback.activity;
                args[1] = Integer.valueOf(result.methodId);
                // The argument goes to a float parameter; invoke unboxes and widens it, and any
                // value it cannot convert throws into the catch below.
                args[2] = pluginResult.getValue();
                args[3] = null;
                args[4] = SdkContext.getInstance().getChannelId();
                Object target = null;
                // Instance methods get a fresh receiver from the no-argument constructor; static
                // ones take a null target.
                if (!Modifier.isStatic(method.getModifiers())){
                    target = marsClass.newInstance();
                }
                method.invoke(target, args);
            }catch (Exception e){
                e.printStackTrace();
            }
        } else
        {
            LogUtil.error(orderCallback.plugin.tag, (new StringBuilder("mars \u83b7\u53d6\u91d1\u989d\u5931\u8d25\uff1a")).append(pluginResult.getMessage()).toString());
        }
    }
}
