/*
 * Base class for SDK plugins that gives them main-thread helpers: post, a single loading dialog
 * and short toasts. The dialog and toast work is always moved to the main thread, so these helpers
 * may be called from any thread.
 */
package com.s1.lib.plugin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.s1.lib.internal.SdkContext;
import com.s1.lib.plugin.interfaces.BasePlugin;

/** Base of the SDK's plugins: PluginManager creates one, then calls onInitialize. */
public abstract class Plugin implements BasePlugin {

    /**
     * One main-thread handler shared by every plugin.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * The dialog currently shown, if any; it is touched only on the main thread.
     */
    private ProgressDialog loadingBar;

    protected abstract void onInitialize(Context context);

    public void post(Runnable action) {
        MAIN.post(action);
    }

    public void showLoadingBar(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                closeLoadingBar();
                // Indeterminate and not cancelable, so the user cannot dismiss it; only
                // closeLoadingBar removes it.
                loadingBar = ProgressDialog.show(activity, null, null, true, false);
            }
        });
    }

    public void closeLoadingBar() {
        post(new Runnable() {
            @Override
            public void run() {
                if (loadingBar != null && loadingBar.isShowing()) {
                    loadingBar.dismiss();
                }
                loadingBar = null;
            }
        });
    }

    public void makeToast(final String text) {
        post(new Runnable() {
            @Override
            public void run() {
                // Uses the store's application context, so a toast needs no activity but does need
                // the store loaded.
                Toast.makeText(SdkContext.getInstance().getContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
