/*
 * Creates and caches the SDK's plugins by short name. loadPlugin looks the name up in a fixed
 * table of class names, builds the object through a static getInstance or a no-argument
 * constructor, caches it, and calls onInitialize with the store's context for Plugin subclasses.
 * getPlugin casts the result for the caller, and getPlugins filters only what is already cached;
 * both work under the manager's lock.
 */
package com.s1.lib.plugin;

import android.content.Context;

import com.s1.lib.internal.SdkContext;
import com.s1.lib.plugin.interfaces.BasePlugin;
import com.s1.lib.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the SDK's plugins by name. A plugin is created from its class the first time it is
 * loaded or asked for; a name whose class is not in the build gives null.
 */
public final class PluginManager {

    /**
     * Single-method callback, for example the one requestInit uses to hand back the init answer.
     */
    public interface Callback<T> {
        void notify(T param);
    }

    /**
     * Fixed name-to-class table; a name that is not listed here can never load.
     */
    private static final Map<String, String> CLASSES = new HashMap<String, String>();

    static {
        CLASSES.put("jo", "com.dorribex.jo.channel.JointOperate");
        CLASSES.put("pay", "com.dorribex.jo.charge.ChargePlugin");
        CLASSES.put("user", "com.dorribex.android.noui.impl.UserLoginPlugin");
        CLASSES.put("switch", "com.ixlavik.lingdo.payh5.SwitchPlugin");
        CLASSES.put("dlog", "com.dsstate.v2.DlogPlugin");
        CLASSES.put("normal", "com.dorribex.jo.charge.NormalExitPlugin");
    }

    private static PluginManager instance;
    /**
     * A linked map keeps load order, so getPlugins returns plugins in the order they were first
     * loaded.
     */
    private final Map<String, BasePlugin> plugins = new LinkedHashMap<String, BasePlugin>();

    private PluginManager() {
    }

    /** The context, when given, also becomes the SDK store's context. */
    public static synchronized PluginManager getInstance(Context context) {
        if (instance == null) {
            instance = new PluginManager();
        }
        // Passing a context here loads the store when the manager is reached first; null leaves
        // the store as it is.
        if (context != null) {
            SdkContext.getInstance(context);
        }
        return instance;
    }

    public synchronized BasePlugin loadPlugin(String name) {
        BasePlugin plugin = plugins.get(name);
        // A cached plugin or an unlisted name returns at once; an unlisted name gives null without
        // a log line.
        if (plugin != null || !CLASSES.containsKey(name)) {
            return plugin;
        }
        try {
            Class<?> clazz = Class.forName(CLASSES.get(name));
            try {
                // A public static getInstance is preferred, so a singleton plugin is the same
                // object it hands out elsewhere; without one, the public no-argument constructor
                // is used.
                plugin = (BasePlugin) clazz.getMethod("getInstance").invoke(null);
            } catch (NoSuchMethodException e) {
                plugin = (BasePlugin) clazz.newInstance();
            }
        } catch (ClassNotFoundException e) {
            // Not cached, so a later call tries the lookup again.
            LogUtil.warn("PluginManager", "plugin " + name + " is not in this build");
            return null;
        } catch (Exception e) {
            // Any other failure, such as a constructor that throws or a result that is not a
            // BasePlugin, is rethrown unchecked.
            throw new IllegalStateException("plugin " + name + " failed to load", e);
        }
        // Cached before onInitialize, and the lock is reentrant, so a plugin that asks for itself
        // during initialization gets this object rather than a second one.
        plugins.put(name, plugin);
        // onInitialize gets the store's context, which is null if nothing has loaded the store
        // yet.
        if (plugin instanceof Plugin) {
            ((Plugin) plugin).onInitialize(SdkContext.getInstance().getContext());
        }
        return plugin;
    }

    /**
     * The cast is unchecked, so a wrong T fails with ClassCastException at the caller, not here.
     */
    @SuppressWarnings("unchecked")
    public <T extends BasePlugin> T getPlugin(String name) {
        return (T) loadPlugin(name);
    }

    /** The loaded plugins that are of the given type. */
    public synchronized List<BasePlugin> getPlugins(Class<?> type) {
        List<BasePlugin> result = new ArrayList<BasePlugin>();
        for (BasePlugin plugin : plugins.values()) {
            // Only cached plugins are checked; this never loads one.
            if (type.isInstance(plugin)) {
                result.add(plugin);
            }
        }
        return result;
    }
}
