/*
 * PayResultListenerWrapper calls onCreateOrder only on game listeners that implement this
 * interface.
 */
package com.ixlavik.single.pack.notifier;

import com.ixlavik.single.pack.entity.PayResult;

/** A pay listener that also hears when the order has been created. */
public interface PayOrderListener extends PayResultListener {
    void onCreateOrder(PayResult result);
}
