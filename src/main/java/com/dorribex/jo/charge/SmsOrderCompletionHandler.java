/*
 * Relays Ixlavik purchase-completion and order-created callbacks to a PayResultListener, adding an
 * SMS report for successful purchases. On code 1, onPurchaseCompleted first submits the SMS report
 * through the plugin. It then starts a price lookup whose MarsCreateOrderAfterSms handler reads
 * this object's plugin and activity. After that it maps the SDK code and notifies the listener.
 * onOrderCreated forwards created orders only to PayOrderListener implementations.
 */
package com.dorribex.jo.charge;

import android.app.Activity;
import android.text.TextUtils;

import com.ixlavik.android.Ixlavik;
import com.ixlavik.single.pack.entity.PayResult;
import com.ixlavik.single.pack.notifier.PayOrderListener;
import com.ixlavik.single.pack.notifier.PayResultListener;
import com.s1.lib.util.LogUtil;

final class SmsOrderCompletionHandler implements Ixlavik.OrderCreatedCallback
{
    final ChargePlugin plugin;
    final Activity activity;
    final PayResultListener listener;
    final String productCode;

    /**
     * Argument order is plugin, activity, productCode, listener, which differs from
     * OrderCompletionHandler.
     */
    SmsOrderCompletionHandler(ChargePlugin plugin, Activity activity, String productCode, PayResultListener listener)
    {
        this.plugin = plugin;
        this.activity = activity;
        this.productCode = productCode;
        this.listener = listener;
    }

    /**
     * Intentionally empty; results arrive through onPurchaseCompleted.
     */
    @Override
    public final void onPurchaseSucceeded(String identifier)
    {
    }

    @Override
    public final void onPurchaseFailed(String identifier, String errorMsg)
    {
    }

    @Override
    public final void onPurchaseCompleted(Ixlavik.PurchaseCallback2.PurchaseResult purchaseresult)
    {
        int code = purchaseresult.code;
        int resultCode;
        // Code 1 maps to 0, code 3 to -2, and any other code to -1, or to 2000 when the message is
        // "need login" in any case. For example, code 5 with an empty message stays -1.
        if (code == 1){
            resultCode = 0;
            // The SMS report is sent before the Mars price lookup is started, and both happen
            // before the listener hears the result.
            plugin.submitSMS(activity, productCode, purchaseresult.methodId);
            plugin.getPrice(productCode, new MarsCreateOrderAfterSms(this, purchaseresult));
        }else if(code == 3){
            resultCode = -2;
        }else{
            resultCode = -1;
            if(!TextUtils.isEmpty(purchaseresult.message) &&
                    purchaseresult.message.equalsIgnoreCase("need login")){
                resultCode = 2000;
            }
        }

        if(listener != null){
            // A true orderid-field check selects the PayResult constructor that carries the
            // orderid.
            boolean hasOrderId = plugin.isResultHasOrderId(purchaseresult.getClass(), "orderid");
            if(hasOrderId){
                listener.onPayNotify(new PayResult(resultCode, purchaseresult.message, purchaseresult.identifier, purchaseresult.methodId, purchaseresult.methodType, purchaseresult.orderid));
            }else{
                listener.onPayNotify(new PayResult(resultCode, purchaseresult.message, purchaseresult.identifier, purchaseresult.methodId, purchaseresult.methodType));
            }
        }
    }

    @Override
    public final void onOrderCreated(Ixlavik.OrderCreatedCallback.OrderCreatedResult result)
    {
        // Only listeners that also implement PayOrderListener are told about created orders
        try
        {
            // The cast throws for listeners that are not PayOrderListener, and the call throws for
            // a null listener; the catch only logs, so such listeners miss created orders.
            PayOrderListener orderListener = (PayOrderListener)listener;
            orderListener.onCreateOrder(new PayResult(0, "orderCreated", result.identifier, result.methodId, 1, result.orderid, result.extra, result.orderCreatedTime));
            LogUtil.info(plugin.tag, "PayOrderListener");
        }
        catch(Exception exception)
        {
            LogUtil.info(plugin.tag, "PayResultListener");
        }
    }
}
