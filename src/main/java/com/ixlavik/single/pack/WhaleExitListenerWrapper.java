/*
 * Forwards both exit answers unchanged to the game's ExitCallback and ignores them when none was
 * given; the activity is stored but not read here.
 */
package com.ixlavik.single.pack;

import android.app.Activity;

/** Passes an exit dialog's answer on to the game's ExitCallback. */
public class WhaleExitListenerWrapper implements Whale.WhaleExitListener {
    final Activity activity;
    final Whale.ExitCallback callback;

    public WhaleExitListenerWrapper(Activity activity, Whale.ExitCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onExitCanceled() {
        if (callback != null) {
            callback.onExitCanceled();
        }
    }

    @Override
    public void onExitConfirmed() {
        if (callback != null) {
            callback.onExitConfirmed();
        }
    }
}
