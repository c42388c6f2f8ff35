/*
 * Handles the pay server's check of the order left pending after the player returns from YSDK's
 * pay page; it answers YsdkPayment's stored listener, not one it was given.
 */
package com.dorribex.payment.ysdk;

import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

/**
 * Tells the pending order's pay listener the order's state on the pay server: 0 "paid", else -1
 * with the state or the reason the check failed.
 */
final class OrderCheckCallback implements PluginResultHandler {
    final YsdkPayment payment;

    OrderCheckCallback(YsdkPayment payment) {
        this.payment = payment;
    }

    @Override
    public void onHandlePluginResult(PluginResult result) {
        // Both conditions must hold: an OK status with any other data, or an error status, reports
        // -1.
        boolean paid = result.getStatus() == PluginResult.Status.OK && "paid".equals(result.getData());
        YsdkPayment.notifyPayResult(paid ? 0 : -1, result.getMessage(), YsdkPayment.identifier, YsdkPayment.payListener);
    }
}
