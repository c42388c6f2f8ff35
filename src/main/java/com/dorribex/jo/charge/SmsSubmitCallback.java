package com.dorribex.jo.charge;

import com.ixlavik.single.pack.notifier.Notifier;

/** Handed to the channel with an SMS payment report (function 112); the report is not answered. */
final class SmsSubmitCallback implements Notifier {
    final SmsPayAmountCallback report;

    SmsSubmitCallback(SmsPayAmountCallback report) {
        this.report = report;
    }
}
