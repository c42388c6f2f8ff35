package android.support.multidex;

import android.content.Context;

/**
 * Stand-in for com.android.support:multidex. The served library's install fails on the JVM under
 * Robolectric, where every class is already on one class path, so there is nothing to install.
 */
public final class MultiDex {

    private MultiDex() {
    }

    /**
     * Does nothing, unlike the library's install, which loads secondary dex files on runtimes
     * without built-in multidex support.
     */
    public static void install(Context context) {
    }
}
