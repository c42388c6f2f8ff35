/*
 * Submits an SMS payment amount through the channel API once a price lookup succeeds. Each
 * instance holds the payType, API and context, and the price arrives as the plugin result value.
 * The amount and payType go to channel function 112 as a map. The reply is handled by a
 * SmsSubmitCallback built around this instance.
 */
package com.dorribex.jo.charge;

import android.content.Context;

import com.dorribex.channel.api.ChannelApi;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.util.LogUtil;

import java.util.HashMap;

final class SmsPayAmountCallback implements com.s1.lib.plugin.PluginResultHandler
{
    final ChargePlugin plugin;
    final ChannelApi api;
    final Context context;
    final int payType;

    SmsPayAmountCallback(ChargePlugin plugin, int payType, ChannelApi api, Context context)
    {
        this.plugin = plugin;
        this.payType = payType;
        this.api = api;
        this.context = context;
    }

    @Override
    public final void onHandlePluginResult(com.s1.lib.plugin.PluginResult pluginResult)
    {
        if (PluginResult.Status.OK == pluginResult.getStatus()) {
            // The value is converted to text and parsed, so both numbers and numeric strings work:
            // 6 or "6" becomes 6.0. A null or non-numeric value throws NumberFormatException out
            // of this handler.
            double amount = Double.parseDouble(String.valueOf(pluginResult.getValue()));
            HashMap params = new HashMap();
            params.put("payType", Integer.valueOf(payType));
            params.put("amount", Double.valueOf(amount));
            LogUtil.debug(plugin.tag, (new StringBuilder("submitSMS--payType:" )).append(params.get("payType")).append("|amount:").append(params.get("amount")).toString());
            api.callFunction(context, 112, params, new SmsSubmitCallback(this));
        } else
        {
            // A failed lookup only logs the message, and nothing is submitted.
            LogUtil.error(plugin.tag, (new StringBuilder("\u77ed\u4ee3\u4e0a\u62a5\u83b7\u53d6\u91d1\u989d\u5931\u8d25\uff1a")).append(pluginResult.getMessage()).toString());
        }
    }
}
