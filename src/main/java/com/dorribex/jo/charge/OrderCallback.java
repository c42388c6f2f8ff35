/*
 * Turns Ixlavik's purchase callbacks for a third-party purchase into PayResults for the game's
 * listener; only onPurchaseCompleted and onOrderCreated act.
 */
package com.dorribex.jo.charge;

import android.app.Activity;

import com.ixlavik.android.Ixlavik;
import com.ixlavik.single.pack.entity.PayResult;
import com.ixlavik.single.pack.notifier.PayOrderListener;
import com.ixlavik.single.pack.notifier.PayResultListener;

/**
 * Third-party pay's end of a purchase: the order for a PayOrderListener, then the PayResult (codes as
 * OrderCompletionHandler gives them); a paid order also asks the price for the Mars order.
 */
final class OrderCallback implements Ixlavik.OrderCreatedCallback {
    final ChargePlugin plugin;
    final Activity activity;
    final String productCode;
    final PayResultListener listener;

    OrderCallback(ChargePlugin plugin, Activity activity, String productCode, PayResultListener listener) {
        this.plugin = plugin;
        this.activity = activity;
        this.productCode = productCode;
        this.listener = listener;
    }

    /**
     * Empty: success and failure are both read from onPurchaseCompleted.
     */
    @Override
    public void onPurchaseSucceeded(String identifier) {
    }

    @Override
    public void onPurchaseFailed(String identifier, String errorMsg) {
    }

    @Override
    public void onPurchaseCompleted(Ixlavik.PurchaseCallback2.PurchaseResult r) {
        // Code 1 is the only success, and its price request is issued before the listener hears
        // the result.
        if (r.code == 1) {
            plugin.getPrice(productCode, new MarsCreateOrderHandler(this, r));
        }
        // Example: code 1 gives 0, code 3 gives -2, any other code with message "Need Login" (case
        // ignored) gives 2000, and anything else gives -1.
        int code = r.code == 1 ? 0 : r.code == 3 ? -2 : "need login".equalsIgnoreCase(r.message) ? 2000 : -1;
        // A null listener gets nothing, though a success still requests the price.
        if (listener != null) {
            listener.onPayNotify(new PayResult(code, r.message, r.identifier, r.methodId, r.methodType, r.orderid));
        }
    }

    @Override
    public void onOrderCreated(Ixlavik.OrderCreatedCallback.OrderCreatedResult o) {
        // Only a PayOrderListener hears order creation; the result carries code 0, message
        // "orderCreated" and type 1.
        if (listener instanceof PayOrderListener) {
            ((PayOrderListener) listener).onCreateOrder(
                    new PayResult(0, "orderCreated", o.identifier, o.methodId, 1, o.orderid, o.extra, o.orderCreatedTime));
        }
    }
}
