/*
 * Base for a third-party login plugin. init passes the activity on to onInitialize, and subclasses
 * supply sign-in, token fetch, a login view, the friend-list URLs, a login type and a support
 * check.
 */
package com.s1.lib.plugin.interfaces;

import android.app.Activity;

import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.PluginResultHandler;

import java.util.Map;

/**
 * A third-party login plugin (QQ): its sign-in, the token it gets, and the friend lists it offers.
 * UserLoginPlugin.socialInit finds it by class name and calls {@link #init}.
 */
public abstract class LoginAbstract extends Plugin {

    /** Initializes the plugin with the game activity's context. */
    public void init(Activity activity, Map<String, Object> config) {
        // The activity is passed as the Context, so here onInitialize gets an activity instead of
        // the application context PluginManager passes.
        onInitialize(activity);
    }

    public abstract void login(Activity activity, String extraInfo, PluginResultHandler handler);

    public abstract void getSnsToken(Activity activity, String extraInfo, PluginResultHandler handler);

    public abstract void showLoginView(Activity activity, String extraInfo, PluginResultHandler handler);

    public abstract String getFollowersUrl();

    public abstract String getFriendsUrl();

    public abstract String getBilateralUrl();

    public abstract int getLoginType();

    public abstract boolean isSupport();
}
