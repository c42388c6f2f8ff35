/*
 * Shuts the game down through a single shared instance: it finishes the activity attached to
 * SdkContext, if that activity is still alive, and then kills the process.
 */
package com.s1.lib.internal;

import android.app.Activity;
import android.os.Process;

import com.s1.lib.util.LogUtil;

/** Ends the game the Android way: its activity finishes and the process is killed. */
public final class SdkController {

    private static final SdkController INSTANCE = new SdkController();

    private SdkController() {
    }

    public static SdkController getInstance() {
        return INSTANCE;
    }

    /**
     * The status is only logged; it is not handed to the system.
     */
    public void exit(long status) {
        LogUtil.info("SdkController", "exit " + status);
        Activity activity = SdkContext.getInstance().getActivity();
        if (activity != null) {
            activity.finish();
        }
        Process.killProcess(Process.myPid());
    }
}
