/*
 * Relays Ixlavik purchase-completion and order-created callbacks to a PayResultListener.
 * onPurchaseCompleted maps the SDK code to a result code and notifies the listener. On code 1 it
 * first starts a price lookup, whose MarsCreateOrderAfterPurchase handler reads this object's
 * plugin and activity. onOrderCreated forwards the created order only to listeners that also
 * implement PayOrderListener. The plain success and failure callbacks do nothing.
 */
package com.dorribex.jo.charge;

import android.app.Activity;
import android.text.TextUtils;

import com.ixlavik.android.Ixlavik;
import com.ixlavik.single.pack.entity.PayResult;
import com.ixlavik.single.pack.notifier.PayOrderListener;
import com.ixlavik.single.pack.notifier.PayResultListener;
import com.s1.lib.util.LogUtil;

/**
 * Turns an Ixlavik purchase completion into a PayResult for the listener. On code 1 it also requests
 * the price so a Mars order can be created.
 */
final class OrderCompletionHandler implements Ixlavik.OrderCreatedCallback
{
    final ChargePlugin plugin;
    final Activity activity;
    final PayResultListener listener;
    final String productCode;

    /**
     * Argument order is plugin, listener, productCode, activity, which differs from
     * SmsOrderCompletionHandler.
     */
    OrderCompletionHandler(ChargePlugin plugin, PayResultListener listener, String productCode, Activity activity)
    {
        this.plugin = plugin;
        this.listener = listener;
        this.productCode = productCode;
        this.activity = activity;
    }

    /**
     * Left empty; outcomes are reported only through onPurchaseCompleted.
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
        // Maps the SDK code to the listener's code: 1 gives 0, 3 gives -2, and anything else gives
        // -1, or 2000 when the message equals "need login" ignoring case. For example, code 7 with
        // message "Need Login" yields 2000.
        if (code == 1){
            resultCode = 0;
            // Started before the listener is notified, and only for code 1.
            plugin.getPrice(productCode, new MarsCreateOrderAfterPurchase(this, purchaseresult));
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
            // When the plugin reports the result class has an orderid field, the six-argument
            // PayResult includes the orderid; otherwise the five-argument form omits it.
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
            // A listener that is not a PayOrderListener fails the cast with ClassCastException,
            // and a null listener fails at the call; both are caught below and only logged.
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
