/*
 * Single callback for a finished payment; PayResult.code tells paid from failed or cancelled.
 */
package com.ixlavik.single.pack.notifier;

import com.ixlavik.single.pack.entity.PayResult;

public interface PayResultListener {
    void onPayNotify(PayResult result);
}
