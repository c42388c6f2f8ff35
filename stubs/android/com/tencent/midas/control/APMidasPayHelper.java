package com.tencent.midas.control;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * Stand-in for Tencent Midas's pay helper (see APMidasPayAPI): the H5 pay. toH5Midas shows a
 * progress dialog and hands the pay to APMidasPayHelper$11, which waits on lock until the pay page
 * is ready (pageReady), dismisses the dialog and opens the page through access$4500. The page ends the pay
 * unpaid unless a test's own call sets paid.
 */
public class APMidasPayHelper {

    /** What the H5 pay page ended in. */
    public interface H5PayCallback {
        void onH5PayFinished(boolean paid);
    }

    static final Object lock = new Object();
    /** Whether the pay page is ready for the hand-off; guarded by lock. */
    static boolean pageReady;
    /** Whether the pay page ends paid; only a test sets it. */
    public static volatile boolean paid;

    final H5PayCallback callback;

    public APMidasPayHelper(H5PayCallback callback) {
        this.callback = callback;
    }

    /** Starts the hand-off, which opens the page once it is ready: at once here. */
    public void toH5Midas(Activity activity, String url, String payParams, String payType) {
        ProgressDialog dialog = ProgressDialog.show(activity, null, "loading");
        synchronized (lock) {
            pageReady = true;
            lock.notifyAll();
        }
        new Thread(new APMidasPayHelper$11(this, dialog, activity, url, payParams, payType)).start();
    }

    /** Opens the H5 pay page, which the player leaves unpaid unless a test set paid. */
    static void access$4500(APMidasPayHelper helper, Activity activity, String url, String payParams, String payType) {
        helper.callback.onH5PayFinished(paid);
    }
}
