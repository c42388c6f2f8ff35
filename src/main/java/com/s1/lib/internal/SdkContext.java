/*
 * Holds the SDK's process-wide state in one lazily created singleton: config strings, manifest
 * meta-data and typed runtime values. The first getInstance call with a non-null Context loads, in
 * order, stored entries, the manifest meta-data and the bundled config asset, so an asset key
 * replaces a stored config key of the same name. Reads and writes happen in memory under the
 * instance lock, and nothing reaches disk until save. requestInit sends the loaded ids to the
 * server and hands the answer back on the main thread.
 */
package com.s1.lib.internal;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.dorribex.impl.AppUpdater;
import com.dorribex.jo.util.JoUtils;
import com.s1.lib.config.SdkConfig;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.util.DeviceUtil;
import com.s1.lib.util.LogUtil;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The SDK's one store: the game's settings (config values, from assets/whale/config and the
 * manifest meta-data, plus those the SDK sets), runtime key/values and the ids derived from them.
 * Both kinds persist in SharedPreferences "sdk_store" on save.
 */
public final class SdkContext {

    /**
     * Marks a SharedPreferences key as a config entry. save adds it and load strips it, so a
     * runtime value whose key starts with it is read back into config on the next load.
     */
    private static final String CONFIG_PREFIX = "config.";
    private static SdkContext instance;

    /**
     * Null until the first load; prefs(), getUdid and getNudid need it set.
     */
    private Context context;
    /**
     * Held weakly so the store does not keep a finished activity alive; it starts empty, so
     * getActivity returns null before attach.
     */
    private WeakReference<Activity> activity = new WeakReference<Activity>(null);
    /**
     * Manifest meta-data as text, filled once by load and never changed afterwards.
     */
    private final Map<String, String> meta = new HashMap<String, String>();
    /**
     * Config text, built from stored entries, then the asset, then any setConfigValue calls, with
     * each later source overwriting the earlier ones.
     */
    private final Map<String, String> config = new HashMap<String, String>();
    /**
     * Runtime values of any type, kept only in memory until save.
     */
    private final Map<String, Object> values = new HashMap<String, Object>();

    private SdkContext() {
    }

    /**
     * Never loads anything, so getContext stays null if no caller ever passed a context.
     */
    public static SdkContext getInstance() {
        return getInstance(null);
    }

    /** The first non-null context loads the stored values and the game's settings. */
    public static synchronized SdkContext getInstance(Context context) {
        if (instance == null) {
            instance = new SdkContext();
        }
        // The application context is kept when there is one, so the singleton does not hold an
        // activity; once a context is set, later contexts are ignored.
        if (context != null && instance.context == null) {
            instance.load(context.getApplicationContext() == null ? context : context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Each source that fails is logged and skipped, and the others still load.
     */
    private synchronized void load(Context ctx) {
        // Set first, because prefs() reads it.
        context = ctx;
        // Example: a stored "config.app_id" becomes config entry "app_id", while a stored
        // "access_token" goes to values with its stored type.
        for (Map.Entry<String, ?> e : prefs().getAll().entrySet()) {
            if (e.getKey().startsWith(CONFIG_PREFIX)) {
                config.put(e.getKey().substring(CONFIG_PREFIX.length()), String.valueOf(e.getValue()));
            } else {
                values.put(e.getKey(), e.getValue());
            }
        }
        try {
            ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            Bundle data = info.metaData;
            if (data != null) {
                for (String key : data.keySet()) {
                    // Every meta-data value is kept as text, so an integer in the manifest comes
                    // back as its digits.
                    meta.put(key, String.valueOf(data.get(key)));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.warn("SdkContext", "no meta-data: " + e);
        }
        try {
            // The whole asset is one JSON object; any read or parse failure skips all of it.
            JSONObject json = new JSONObject(JoUtils.readStream(ctx.getAssets().open("whale/config")));
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // optString turns non-string JSON values into text, and these puts replace stored
                // config values with the same key.
                config.put(key, json.optString(key));
            }
        } catch (Exception e) {
            LogUtil.warn("SdkContext", "no whale/config: " + e);
        }
    }

    /**
     * Looked up from the stored context on each call, so a context must already be loaded.
     */
    private SharedPreferences prefs() {
        return context.getSharedPreferences("sdk_store", Context.MODE_PRIVATE);
    }

    public Context getContext() {
        return context;
    }

    /**
     * Loads the store from this activity if nothing was loaded yet, then keeps the activity weakly
     * for getActivity and SdkController.exit.
     */
    public void attach(Activity activity) {
        getInstance(activity);
        this.activity = new WeakReference<Activity>(activity);
    }

    public Activity getActivity() {
        return activity.get();
    }

    /** A manifest meta-data value, or "" when the manifest has none. */
    public synchronized String getMetaValue(String key) {
        String value = meta.get(key);
        return value == null ? "" : value;
    }

    /** A setting: one the SDK set or the game's config, else its meta-data, else "". */
    public synchronized String getConfigValue(String key) {
        // Example: with no config "channel_id" but meta-data channel_id=12, this returns "12";
        // with neither it returns "", never null.
        String value = config.get(key);
        return value == null ? getMetaValue(key) : value;
    }

    /**
     * Changes memory only; save must follow for the value to outlive the process.
     */
    public synchronized void setConfigValue(String key, String value) {
        config.put(key, value);
    }

    public synchronized Object getValue(String key) {
        return values.get(key);
    }

    /**
     * A null value keeps the key, and save then deletes that key from storage.
     */
    public synchronized void putValue(String key, Object value) {
        values.put(key, value);
    }

    /** Writes every config value and key/value to SharedPreferences. */
    public synchronized void save() {
        // One editor for the whole write, so every entry is committed together.
        SharedPreferences.Editor editor = prefs().edit();
        for (Map.Entry<String, String> e : config.entrySet()) {
            editor.putString(CONFIG_PREFIX + e.getKey(), e.getValue());
        }
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object v = e.getValue();
            if (v == null) {
                editor.remove(e.getKey());
            } else if (v instanceof Boolean) {
                editor.putBoolean(e.getKey(), (Boolean) v);
            } else if (v instanceof Integer) {
                editor.putInt(e.getKey(), (Integer) v);
            } else if (v instanceof Long) {
                editor.putLong(e.getKey(), (Long) v);
            } else if (v instanceof Float) {
                editor.putFloat(e.getKey(), (Float) v);
            } else {
                // Any other type, such as a Double or a JSONObject, is stored as its text and
                // comes back as a String on the next load.
                editor.putString(e.getKey(), v.toString());
            }
        }
        // commit writes synchronously, so save blocks the caller until the file is written.
        editor.commit();
    }

    /**
     * These id getters go through getConfigValue, so a manifest entry supplies any id the asset
     * lacks.
     */
    public String getChannelId() {
        return getConfigValue("channel_id");
    }

    public String getCustomerId() {
        return getConfigValue("customer_id");
    }

    public String getAppId() {
        return getConfigValue("app_id");
    }

    public String getConsumerKey() {
        return getConfigValue("consumer_key");
    }

    public String getConsumerSecret() {
        return getConfigValue("consumer_secret");
    }

    /**
     * The token pair lives in values, not config, and is null until something puts it there.
     */
    public String getTokenKey() {
        return (String) getValue("access_token");
    }

    public String getTokenSecret() {
        return (String) getValue("token_secret");
    }

    public String getSdkVersion() {
        return "1.0.0";
    }

    /**
     * Both device ids need a loaded context.
     */
    public String getUdid() {
        return DeviceUtil.getUdid(context);
    }

    public String getNudid() {
        return DeviceUtil.getNudid(context);
    }

    /**
     * Asks the SDK server to start this game. The callback gets the server's JSON answer, or null
     * when there is none; it runs on the main thread, after an update notice in the answer is
     * offered.
     */
    public void requestInit(Activity activity, final PluginManager.Callback<Object> callback) {
        // Built here so each outcome is posted to the main thread, whatever thread RequestHelper
        // calls back on.
        final Handler main = new Handler(Looper.getMainLooper());
        SdkConfig.setup(activity);
        // The ids are read from the store at call time, so they must be loaded before this runs.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("channel_id", getChannelId());
        params.put("udid", getUdid());
        params.put("sdk_version", getSdkVersion());
        params.put("game_version", getConfigValue("game_version"));
        RequestHelper.request("POST", "game/init", params, 4353, null, new RequestCallback() {
            @Override
            public void onSuccess(Object response) {
                JSONObject answer = null;
                try {
                    // A body that is not JSON leaves answer null, so the callback sees the same
                    // null it gets on failure.
                    answer = new JSONObject(response.toString());
                } catch (Exception e) {
                    LogUtil.warn("SdkContext", "init answer is not JSON: " + response);
                }
                notify(answer);
            }

            @Override
            public void onFail(ServerError error) {
                LogUtil.warn("SdkContext", "init failed: " + error);
                notify(null);
            }

            private void notify(final JSONObject answer) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs in the same posted task as the game's callback and before it, and
                        // it also receives null.
                        AppUpdater.onInitAnswer(answer);
                        callback.notify(answer);
                    }
                });
            }
        });
    }
}
