/*
 * Profile lookup contract; both calls report the profile, or a failure, through the handler.
 */
package com.s1.lib.plugin.leisure.interfaces;

import android.app.Activity;

import com.s1.lib.plugin.PluginResultHandler;

/** The signed-in QQ user's profile. */
public interface QQUserInterface {
    void getQQUserInfo(PluginResultHandler handler);

    /** As getQQUserInfo, signing in to QQ first when there is no valid session. */
    void getQQUserInfoAutoLogin(Activity activity, String extraInfo, PluginResultHandler handler);
}
