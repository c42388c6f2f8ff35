/*
 * Contract of the account plugin, which combines three kinds of calls: activity lifecycle hooks
 * the host must forward itself, account-server requests that answer through a PluginResultHandler,
 * and local reads such as the account list and extended values. Through ResourceProvider it also
 * serves its own strings, and drawables by name.
 */
package com.s1.lib.plugin.interfaces;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.s1.lib.internal.ResourceProvider;
import com.s1.lib.plugin.PluginResultHandler;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The "user" plugin: accounts, logins and the account server's other actions. Its lifecycle calls
 * are its own: Whale's lifecycle broadcast does not reach it, since Whale hands each activity result
 * to the QQ plugin itself.
 */
public interface UserLoginInterface extends ResourceProvider {
    void onCreate(Activity activity);

    void onRestart(Context context);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);

    Drawable getDrawable(String name);

    /**
     * post and get send the named action with its params, and the outcome reaches the handler.
     */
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

    /**
     * Takes the token pair as arguments instead of reading it from the store.
     */
    void requestUserInfo(String accessToken, String tokenSecret, PluginResultHandler handler);

    Object getExtendValue(String key);

    void checkGameUid(String userId, PluginResultHandler handler);
}
