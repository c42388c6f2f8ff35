/*
 * Declares the calls JointOperate forwards to a channel. Results reach the game through the
 * listener or notifier passed with each call, except for the boolean and int queries, which answer
 * directly. JointOperate creates the implementation with Class.forName(...).newInstance(), so an
 * implementing class needs a public no-argument constructor.
 */
package com.dorribex.channel.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.ixlavik.single.pack.ChannelInitListener;
import com.ixlavik.single.pack.LogoutListener;
import com.ixlavik.single.pack.Whale;
import com.ixlavik.single.pack.entity.LoginInfo;
import com.ixlavik.single.pack.notifier.ChannelLoginListener;
import com.ixlavik.single.pack.notifier.LoginListener;
import com.ixlavik.single.pack.notifier.Notifier;
import com.ixlavik.single.pack.notifier.PayResultListener;
import com.ixlavik.single.pack.notifier.ReportListener;

import java.util.Map;

/** A distribution channel: its own login, payment and exit. */
public interface ChannelApi {
    void onApplicationCreate(Application application);

    void init(Activity activity, ChannelInitListener listener);

    void login(Activity activity, LoginListener listener);

    void channelLogin(Activity activity, ChannelLoginListener listener);

    void logout(Activity activity, LogoutListener listener);

    void setLoginInfo(Activity activity, LoginInfo info);

    /**
     * JointOperate's own answer is simply whether a channel class loaded; it does not look at the
     * activity.
     */
    boolean isChannelEnable(Activity activity);

    void channelPay(Activity activity, int payMethod, String productId, PayResultListener listener);

    void channelPay(Activity activity, int payMethod, String productId, String extra, PayResultListener listener);

    void channelPay(Activity activity, Map<Object, Object> params, PayResultListener listener);

    /**
     * JointOperate answers 0 for this when no channel loaded.
     */
    int getMethodId();

    void callFunction(Context context, int functionId, Map<?, ?> params, Notifier notifier);

    void reportUserInfo(Activity activity, Map ext, ReportListener listener);

    void switchAccount(Activity activity, Notifier notifier);

    /**
     * JointOperate answers false when no channel loaded, without asking the channel.
     */
    boolean isShowExitDialog();

    void exit(Activity activity, Whale.WhaleExitListener listener);
}
