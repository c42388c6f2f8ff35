/*
 * Sits between a channel payment and the game's listener. Every result goes to onPayNotify, but
 * order creation is passed on only when the game's listener also implements PayOrderListener. A
 * null game listener makes both calls do nothing. The PayApi and Activity are stored but not read
 * by these methods.
 */
package com.ixlavik.single.pack;

import android.app.Activity;

import com.dorribex.channel.api.PayApi;
import com.ixlavik.single.pack.entity.PayResult;
import com.ixlavik.single.pack.notifier.PayOrderListener;
import com.ixlavik.single.pack.notifier.PayResultListener;

/** Passes a channel payment's order and result on to the game's listener. */
public class PayResultListenerWrapper implements PayOrderListener {
    final PayResultListener callback;
    final PayApi payApi;
    final Activity activity;

    public PayResultListenerWrapper(PayResultListener callback, PayApi payApi, Activity activity) {
        this.callback = callback;
        this.payApi = payApi;
        this.activity = activity;
    }

    @Override
    public void onPayNotify(PayResult result) {
        if (callback != null) {
            callback.onPayNotify(result);
        }
    }

    /** Heard only by a game listener that is a PayOrderListener. */
    @Override
    public void onCreateOrder(PayResult result) {
        if (callback instanceof PayOrderListener) {
            ((PayOrderListener) callback).onCreateOrder(result);
        }
    }
}
