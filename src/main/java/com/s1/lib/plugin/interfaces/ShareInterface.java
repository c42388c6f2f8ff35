package com.s1.lib.plugin.interfaces;

import android.app.Activity;

import com.s1.lib.plugin.PluginResultHandler;

import java.util.HashMap;

/** A plugin that shares to QQ; with a callback, the share's result reaches it. */
public interface ShareInterface {
    void sendQQShareMessage(Activity activity, HashMap<String, Object> params);

    void sendQQShareMessage(Activity activity, HashMap<String, Object> params, PluginResultHandler callback);
}
