package com.s1.lib.plugin.interfaces;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.s1.lib.internal.ResourceProvider;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.leisure.interfaces.OnLifeCycleListener;

import java.util.ArrayList;
import java.util.HashMap;

/** The "user" plugin: accounts, logins and the account server's other actions. */
public interface UserLoginInterface extends ResourceProvider, OnLifeCycleListener {
    Drawable getDrawable(String name);

    void post(String action, HashMap<String, Object> params, PluginResultHandler handler);

    void get(String action, HashMap<String, Object> params, PluginResultHandler handler);

    void guestLogin(PluginResultHandler handler);

    void channelLogin(HashMap<String, Object> params, PluginResultHandler handler);

    ArrayList<String> getAccountList();

    void socialInit(Activity activity, HashMap<String, Object> config);

    void socialLogin(Activity activity, int accountType, HashMap<String, Object> params, PluginResultHandler handler);

    void getQQWXUserInfo(PluginResultHandler handler);

    void socialLogout(Context context, PluginResultHandler handler);

    void getVerifyCode(PluginResultHandler handler);

    void ledouNoUiAccountLogout(PluginResultHandler handler);

    void requestUserInfo(String accessToken, String tokenSecret, PluginResultHandler handler);

    Object getExtendValue(String key);

    void checkGameUid(String userId, PluginResultHandler handler);
}
