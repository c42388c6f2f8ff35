/*
 * Shows a two-button dialog in place of a real pay or redeem call and turns the tester's choice
 * into the callbacks that call would have made. A pay run sends a PayResult to its
 * PayResultListener, and a redeem run reports to its WhaleCallBack. The private constructor can
 * set both, but each public one sets only one. run builds a dialog, so it must be executed on the
 * activity's UI thread.
 */
package com.ixlavik.single.pack;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ixlavik.single.pack.entity.PayResult;
import com.ixlavik.single.pack.notifier.PayResultListener;

/** Debug mode: a dialog stands in for a pay or redeem call and lets the tester pick its result. */
public class DebugRunable implements Runnable {
    final Activity activity;
    final String apiName;
    final String productId;
    final PayResultListener listener;
    final Whale.WhaleCallBack callBack;

    public DebugRunable(Activity activity, String apiName, String productId, PayResultListener listener) {
        this(activity, apiName, productId, listener, null);
    }

    public DebugRunable(Activity activity, String apiName, Whale.WhaleCallBack callBack) {
        this(activity, apiName, null, null, callBack);
    }

    private DebugRunable(Activity activity, String apiName, String productId, PayResultListener listener,
                         Whale.WhaleCallBack callBack) {
        this.activity = activity;
        this.apiName = apiName;
        this.productId = productId;
        this.listener = listener;
        this.callBack = callBack;
    }

    @Override
    public void run() {
        new AlertDialog.Builder(activity)
                .setTitle(apiName)
                .setMessage(productId == null ? apiName : apiName + ": " + productId)
                .setPositiveButton("成功", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The positive button reports 0, which PayResult reads as paid.
                        report(0, "debug succeeded");
                    }
                })
                .setNegativeButton("失败", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The negative button reports -1, which PayResult reads as failed.
                        report(-1, "debug failed");
                    }
                })
                .show();
    }

    /**
     * Reports to whichever target was set. A pay result carries the product and 0 for method id
     * and type. For the WhaleCallBack, code 0 becomes onSucceeded and any other code becomes
     * onFailed with that code.
     */
    void report(int code, String message) {
        if (listener != null) {
            listener.onPayNotify(new PayResult(code, message, productId, 0, 0));
        }
        if (callBack != null) {
            if (code == 0) {
                callBack.onSucceeded(message);
            } else {
                callBack.onFailed(code, message);
            }
        }
    }
}
