/*
 * Uses the SmsPayAmountCallback only to reach ChargePlugin's tag; success goes to debug logging
 * and failure, with its code, to error logging.
 */
package com.dorribex.jo.charge;

import com.ixlavik.single.pack.notifier.Notifier;
import com.s1.lib.util.LogUtil;

/** Handed to the channel with an SMS payment report (function 112); the answer is only logged. */
final class SmsSubmitCallback implements Notifier {
    final SmsPayAmountCallback report;

    SmsSubmitCallback(SmsPayAmountCallback report) {
        this.report = report;
    }

    @Override
    public void onSuccess(String message) {
        LogUtil.debug(report.plugin.tag, "submitSMS reported: " + message);
    }

    @Override
    public void onFailed(int code, String message) {
        LogUtil.error(report.plugin.tag, "submitSMS report failed: " + code + " " + message);
    }
}
