/*
 * Adapts YSDK to the game's channel API. init reads the QQ and WeChat app ids and registers YSDK's
 * user and crash listeners. login stores the caller's listener in static state and starts YSDK's
 * login, and channelYsdkLogin trades YSDK's login record for the player's account before asking
 * for the profile. Payments go to one YsdkPayment per plugin, and onResume checks the order it
 * left pending. The static fields are shared by every instance and by the listener classes.
 */
package com.dorribex.payment.ysdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.dorribex.android.noui.impl.UserChannelLogin;
import com.dorribex.channel.api.ChannelApiPlugin;
import com.ixlavik.single.pack.ChannelInitListener;
import com.ixlavik.single.pack.LogoutListener;
import com.ixlavik.single.pack.Whale;
import com.ixlavik.single.pack.entity.LoginInfo;
import com.ixlavik.single.pack.entity.UserInfo;
import com.ixlavik.single.pack.notifier.ChannelLoginListener;
import com.ixlavik.single.pack.notifier.LoginListener;
import com.ixlavik.single.pack.notifier.Notifier;
import com.ixlavik.single.pack.notifier.PayResultListener;
import com.s1.lib.internal.SdkContext;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.HashMap;

/**
 * The YSDK channel, which JointOperate drives when the game's "channel_class" names it: QQ, WeChat
 * and guest sign-in through YSDK, traded for the player's account on the account server, and
 * payments through YSDK's pay. Settings: "qq_app_id", "wx_app_id", "msdk_offer_id" (the pay app
 * id) and "ysdk_login_plan" ("5" lets guests in).
 */
public class Ysdk extends ChannelApiPlugin {

    /**
     * Moves the account server's answer onto the main thread before the listeners and YSDK are
     * called.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** YSDK's login record as the last channel login found it. */
    static UserLoginRet loginRecord = new UserLoginRet();
    /** The player of the last channel login, with the YSDK profile's nickname and head. */
    static UserInfo userInfo = new UserInfo();
    /** Hears the login that Whale started; null: YSDK's login answers are ignored. */
    static LoginListener loginListener;
    /**
     * ySdkLogout resets authorized and openId together, so after a logout neither is left from the
     * previous player.
     */
    static boolean authorized;
    static String openId;
    static String platformName;
    static int platformId;
    /**
     * Read from the settings by init, so they are unset until init has run.
     */
    static String qqAppId;
    static String wxAppId;

    /** The platform ("qq" or "wx") and its app id of the YSDK login, sent with the channel login. */
    String platform;
    String appId;
    /**
     * One payment helper per plugin; channelPay and onResume both use it, so its pending order
     * spans leaving for the pay page and coming back.
     */
    final YsdkPayment payment = new YsdkPayment();

    @Override
    public void onApplicationCreate(Application application) {
    }

    @Override
    public void init(Activity activity, ChannelInitListener listener) {
        qqAppId = SdkContext.getInstance().getConfigValue("qq_app_id");
        wxAppId = SdkContext.getInstance().getConfigValue("wx_app_id");
        // YSDK is initialised before its listeners are set, and init success is reported at once
        // without waiting for any YSDK answer.
        YSDKApi.init(activity);
        YSDKApi.setUserListener(new YsdkUserListener(this));
        YSDKApi.setBuglyListener(new YsdkBuglyListener(this));
        listener.onInitSuccess();
    }

    /** YSDK answers through YsdkUserListener. */
    @Override
    public void login(Activity activity, LoginListener listener) {
        // The listener is stored statically before the login starts because the answer comes
        // later; a second login call replaces the first caller's listener.
        loginListener = listener;
        YSDKApi.login();
    }

    /** The game's own channel login: YSDK's login, told to the listener given. */
    @Override
    public void channelLogin(Activity activity, ChannelLoginListener listener) {
        // A ChannelLoginListener is passed where a LoginListener is expected, so both kinds of
        // caller share the same store-and-login path.
        login(activity, listener);
    }

    /**
     * Logs the player out of YSDK and in again. The game's login listener hears the new login as
     * any YSDK login; the notifier hears its outcome once.
     */
    @Override
    public void switchAccount(Activity activity, final Notifier notifier) {
        // The old session ends first, clearing authorized and openId, before the new login starts.
        ySdkLogout();
        // The game's listener is saved because login overwrites the static field with the wrapper
        // below; success and failure put it back, tell the game, and then tell the notifier.
        final LoginListener game = loginListener;
        login(activity, new LoginListener() {
            @Override
            public void onSuccess(Whale.UserInfo info) {
                loginListener = game;
                game.onSuccess(info);
                notifier.onSuccess("succ");
            }

            @Override
            public void onLoginFailed(int code, String errorMsg) {
                loginListener = game;
                game.onLoginFailed(code, errorMsg);
                notifier.onFailed(code, errorMsg);
            }

            @Override
            public void onLoginOut() {
                game.onLoginOut();
            }

            @Override
            public void onCancel() {
                game.onCancel();
            }
        });
    }

    /**
     * Trades YSDK's login for the player's account. The listener hears on the main thread; after a
     * success YSDK is asked for the player's profile, whose answer tells it again.
     */
    void channelYsdkLogin(HashMap<String, Object> map, LoginListener listener) {
        // Refreshes the shared loginRecord before the request, so the profile query after a
        // success uses the current platform.
        YSDKApi.getLoginRecord(loginRecord);
        final YsdkLoginCallback callback = new YsdkLoginCallback(this, listener);
        new UserChannelLogin().login(map, new PluginResultHandler() {
            @Override
            public void onHandlePluginResult(final PluginResult result) {
                // The result is posted to the main thread, and userInfo is replaced only when the
                // data is a UserInfo, so a failure keeps the previous player.
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result.getData() instanceof UserInfo) {
                            userInfo = (UserInfo) result.getData();
                        }
                        callback.onHandlePluginResult(result);
                        // The profile is queried only after an OK, with the platform from the
                        // login record read above.
                        if (result.getStatus() == PluginResult.Status.OK) {
                            YSDKApi.queryUserInfo(loginRecord.platform);
                        }
                    }
                });
            }
        });
    }

    void onLoginfailed(String msg) {
        // Reports code -1 to whichever listener the last login stored.
        loginListener.onLoginFailed(-1, msg);
    }

    @Override
    public void logout(Activity activity, LogoutListener listener) {
        // Logs out of YSDK first, then tells the listener at once.
        ySdkLogout();
        listener.onLogout();
    }

    public static void ySdkLogout() {
        YSDKApi.logout();
        authorized = false;
        openId = null;
    }

    @Override
    public void setLoginInfo(Activity activity, LoginInfo info) {
    }

    @Override
    public boolean isChannelEnable(Activity activity) {
        return true;
    }

    @Override
    public void channelPay(Activity activity, int payMethod, String productId, String extra, PayResultListener listener) {
        // Passed straight to the shared payment helper with the game's listener.
        payment.pay(activity, payMethod, productId, extra, listener);
    }

    @Override
    public boolean isShowExitDialog() {
        return false;
    }

    @Override
    public void exit(Activity activity, Whale.WhaleExitListener listener) {
    }

    @Override
    public void onCreate(Activity activity) {
    }

    @Override
    public void onRestart(Context context) {
    }

    /** Back from YSDK's pay page: the order it left pending is checked. */
    @Override
    public void onResume(Activity activity) {
        payment.checkPendingOrder(activity);
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    /** A wakeup by the QQ or WeChat app reaches YsdkUserListener. */
    @Override
    public void onNewIntent(Intent intent) {
        YSDKApi.handleIntent(intent);
    }
}
