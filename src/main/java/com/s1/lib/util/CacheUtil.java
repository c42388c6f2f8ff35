/*
 * Persists strings in their own SharedPreferences file, apart from the store's, so these keys
 * never mix with SdkContext entries.
 */
package com.s1.lib.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.s1.lib.internal.SdkContext;

/** A small string cache that outlives the process. */
public final class CacheUtil {

    private CacheUtil() {
    }

    private static SharedPreferences prefs() {
        // Needs SdkContext loaded with a context; the file is looked up on each call.
        return SdkContext.getInstance().getContext().getSharedPreferences("sdk_cache", Context.MODE_PRIVATE);
    }

    public static void put(String key, String value) {
        // commit writes synchronously, so the value is on disk when put returns.
        prefs().edit().putString(key, value).commit();
    }

    public static void remove(String key) {
        prefs().edit().remove(key).commit();
    }

    /** The cached value, or null. */
    public static String read(String key) {
        return prefs().getString(key, null);
    }
}
