package com.tencent.midas.comm;

import android.util.Log;

/** Stand-in for Tencent Midas's log (see APMidasPayAPI): writes only when logging is enabled. */
public final class APLog {

    public static boolean enabled;

    private APLog() {
    }

    public static void w(String tag, String msg) {
        if (enabled) {
            Log.w(tag, msg);
        }
    }
}
