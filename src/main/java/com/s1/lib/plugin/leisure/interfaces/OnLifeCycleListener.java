/*
 * Lifecycle hooks that mirror an Activity's, so a plugin can follow the game activity.
 */
package com.s1.lib.plugin.leisure.interfaces;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/** A plugin that hears the game activity's lifecycle, which Whale forwards by method name. */
public interface OnLifeCycleListener {
    void onCreate(Activity activity);

    /** Whale's onCreate sends the saved state too; a listener hears it as onCreate(Activity). */
    default void onCreate(Activity activity, Bundle savedInstanceState) {
        // Delegating lets implementers write only the one-argument onCreate; the saved state is
        // dropped here.
        onCreate(activity);
    }

    void onRestart(Context context);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);
}
