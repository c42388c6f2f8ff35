package com.tencent.midas.control;

import android.app.Activity;
import android.app.ProgressDialog;

import com.tencent.midas.comm.APLog;
import com.tencent.ysdk.framework.hotfix.impl.Fix;

class APMidasPayHelper$11 implements Runnable {
    final /* synthetic */ APMidasPayHelper this$0;
    final /* synthetic */ Activity val$context;
    final /* synthetic */ ProgressDialog val$dialog;
    final /* synthetic */ String val$payParams;
    final /* synthetic */ String val$payType;
    final /* synthetic */ String val$url;

    APMidasPayHelper$11(APMidasPayHelper this$0, ProgressDialog progressDialog, Activity activity, String url, String payParams, String payType) {
        this.this$0 = this$0;
        this.val$dialog = progressDialog;
        this.val$context = activity;
        this.val$url = url;
        this.val$payParams = payParams;
        this.val$payType = payType;
        // Reference to the hotfix class
        Class<Fix> fixClass = Fix.class;
    }

    @Override
    public void run() {
        try {
            synchronized (APMidasPayHelper.lock) {
                // Blocks this thread until the pay page is ready; the loop catches a notify that
                // came before the wait and wakeups that come before the page is ready.
                while (!APMidasPayHelper.pageReady) {
                    APMidasPayHelper.lock.wait();
                }
            }
        } catch (InterruptedException e) {
            // An interrupt is only logged, and the dialog dismissal and final call still run.
            APLog.w("APMidasPayHelper", "toH5Midas e:" + e.toString());
        }
        // Any dismissal failure is swallowed so the call below always runs.
        try {
            if (this.val$dialog.isShowing()) {
                this.val$dialog.dismiss();
            }
        } catch (Throwable th) {
        }
        APMidasPayHelper.access$4500(this.this$0, this.val$context, this.val$url, this.val$payParams, this.val$payType);
    }
}
