/*
 * Static settings that setup fills once and request code then reads; RequestHelper, for example,
 * joins baseUrl to relative paths. Until setup runs, environment is 1 and baseUrl is empty, so
 * relative paths are used as given. The two boolean checks read their settings again on every
 * call.
 */
package com.s1.lib.config;

import android.content.Context;

import com.s1.lib.internal.SdkContext;

/**
 * The server environment and addresses, read from the game's settings ("environment" and
 * "server_url", in assets/whale/config or the manifest meta-data).
 */
public final class SdkConfig {

    /** 1 is production; other values select the test servers that some requests name. */
    public static int environment = 1;
    /** Base of the SDK server's relative paths, ending in "/". */
    public static String baseUrl = "";
    /** A folder the app can write and other apps read (the app's external files dir). */
    public static String STORAGE_DIR = "";

    private SdkConfig() {
    }

    public static void setup(Context context) {
        SdkContext store = SdkContext.getInstance(context);
        String env = store.getConfigValue("environment");
        // An empty value means production; a value that is not a number throws
        // NumberFormatException.
        environment = env.isEmpty() ? 1 : Integer.parseInt(env);
        String url = store.getConfigValue("server_url");
        // Adds the slash only when missing, e.g. "x/api" becomes "x/api/"; an empty url stays
        // empty.
        baseUrl = url.isEmpty() || url.endsWith("/") ? url : url + "/";
        // String.valueOf turns a null directory into the text "null".
        STORAGE_DIR = String.valueOf(context.getExternalFilesDir(null));
    }

    /** Whether the game skips the game uid check at login (setting "skip_game_uid" is "true"). */
    public static boolean skipGameUid() {
        return "true".equals(SdkContext.getInstance().getConfigValue("skip_game_uid"));
    }

    /** Whether accounts that log in in the background are saved for a later login (setting "ledou_account" is "true"). */
    public static boolean isLedouAccountEnabled() {
        return "true".equals(SdkContext.getInstance().getConfigValue("ledou_account"));
    }
}
