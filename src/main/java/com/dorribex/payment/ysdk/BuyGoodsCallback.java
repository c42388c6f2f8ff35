/*
 * This callback is handed to YSDK's pay call and keeps the game's pay listener, so the later
 * answer reaches whoever started the purchase, together with YsdkPayment's current product
 * identifier.
 */
package com.dorribex.payment.ysdk;

import com.ixlavik.single.pack.notifier.PayResultListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;

/** Tells the pay listener what YSDK's pay page ended in: 0 paid, else -1 with YSDK's message. */
final class BuyGoodsCallback implements PayListener {
    final YsdkPayment payment;
    final PayResultListener payResultListener;

    BuyGoodsCallback(YsdkPayment payment, PayResultListener payResultListener) {
        this.payment = payment;
        this.payResultListener = payResultListener;
    }

    @Override
    public void OnPayNotify(PayRet ret) {
        YsdkPayment.notifyPayResult(ret.payState == 0 ? 0 : -1, ret.msg, YsdkPayment.identifier, payResultListener);
    }
}
