/*
 * Static holder that the YSDK payment classes share, writing and reading it for the order in
 * progress.
 */
package com.dorribex.payment.ysdk;

/** The pay method of the YSDK order being made. */
final class DynamicPayment {
    /** 64: YSDK's pay; 1004: the switch (H5) pay. */
    static int methodId;

    private DynamicPayment() {
    }
}
