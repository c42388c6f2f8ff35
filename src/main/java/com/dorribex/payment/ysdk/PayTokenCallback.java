/*
 * Wraps a request callback so that the pay token answer is replayed on the main looper before it
 * reaches the wrapped callback, whatever thread the request library answers on.
 */
package com.dorribex.payment.ysdk;

import android.os.Handler;
import android.os.Looper;

import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

/** Hands the pay token answer to its callback on the main thread, where YSDK's pay page opens. */
final class PayTokenCallback implements RequestCallback {
    /**
     * One main-looper handler is shared by every instance, and posting keeps the answers in the
     * order they arrived.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    final YsdkPayment payment;
    final RequestCallback callback;

    PayTokenCallback(YsdkPayment payment, RequestCallback callback) {
        this.payment = payment;
        this.callback = callback;
    }

    @Override
    public void onSuccess(final Object response) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(response);
            }
        });
    }

    @Override
    public void onFail(final ServerError error) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onFail(error);
            }
        });
    }
}
