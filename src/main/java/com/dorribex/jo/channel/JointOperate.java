/*
 * Forwards each ChannelApi call, and each activity lifecycle event, to a channel object created by
 * name at construction; lifecycle events go only to a channel that also implements
 * OnLifeCycleListener. The channel is fixed for the plugin's life. When none is configured or
 * loading fails, each method has its own fallback: init reports success, login fails, logout
 * reports done, queries answer false or 0, and the remaining calls do nothing.
 */
package com.dorribex.jo.channel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.dorribex.channel.api.ChannelApi;
import com.dorribex.channel.api.ChannelApiPlugin;
import com.ixlavik.single.pack.ChannelInitListener;
import com.ixlavik.single.pack.LogoutListener;
import com.ixlavik.single.pack.Whale;
import com.ixlavik.single.pack.entity.LoginInfo;
import com.ixlavik.single.pack.notifier.ChannelLoginListener;
import com.ixlavik.single.pack.notifier.LoginListener;
import com.ixlavik.single.pack.notifier.Notifier;
import com.ixlavik.single.pack.notifier.PayResultListener;
import com.ixlavik.single.pack.notifier.ReportListener;
import com.s1.lib.internal.SdkContext;
import com.s1.lib.plugin.leisure.interfaces.OnLifeCycleListener;
import com.s1.lib.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The "jo" plugin: drives the channel that the game's setting "channel_class" names. Without
 * one, init succeeds at once and login fails.
 */
public class JointOperate extends ChannelApiPlugin {

    private static final String TAG = "JointOperate";
    /**
     * Null when no channel loaded; every method checks it before forwarding.
     */
    final ChannelApi channel;

    public JointOperate() {
        String name = SdkContext.getInstance().getConfigValue("channel_class");
        ChannelApi api = null;
        // An empty name means no channel is configured, and no loading is tried.
        if (!name.isEmpty()) {
            try {
                // A missing class, a class without a public no-argument constructor, or one that
                // isn't a ChannelApi is caught here, logged, and leaves channel null.
                api = (ChannelApi) Class.forName(name).newInstance();
            } catch (Exception e) {
                LogUtil.error(TAG, "channel " + name + " failed to load: " + e);
            }
        }
        // Assigned once, after the try, so the final field gets either the instance or null.
        channel = api;
    }

    /**
     * Yields null, and the event is dropped, when there is no channel or the channel doesn't
     * implement OnLifeCycleListener.
     */
    private OnLifeCycleListener lifeCycle() {
        return channel instanceof OnLifeCycleListener ? (OnLifeCycleListener) channel : null;
    }

    @Override
    public boolean isChannelEnable(Activity activity) {
        return channel != null;
    }

    @Override
    public void onApplicationCreate(Application application) {
        if (channel != null) {
            channel.onApplicationCreate(application);
        }
    }

    @Override
    public void init(Activity activity, ChannelInitListener listener) {
        if (channel != null) {
            channel.init(activity, listener);
        } else {
            // The listener still has to hear an outcome, so without a channel init succeeds at
            // once.
            listener.onInitSuccess();
        }
    }

    @Override
    public void login(Activity activity, LoginListener listener) {
        if (channel != null) {
            channel.login(activity, listener);
        } else {
            listener.onLoginFailed(-1, "no channel");
        }
    }

    @Override
    public void channelLogin(Activity activity, ChannelLoginListener listener) {
        // Without a channel this listener is never called.
        if (channel != null) {
            channel.channelLogin(activity, listener);
        }
    }

    @Override
    public void logout(Activity activity, LogoutListener listener) {
        if (channel != null) {
            channel.logout(activity, listener);
        } else {
            // With no channel there is no session to end, so logout is reported done at once.
            listener.onLogout();
        }
    }

    @Override
    public void setLoginInfo(Activity activity, LoginInfo info) {
        if (channel != null) {
            channel.setLoginInfo(activity, info);
        }
    }

    /** The game's extra pay values are kept in the SDK store. */
    public void setExtraPayInfo(Activity activity, HashMap<String, Object> info) {
        // Each pair goes into SdkContext under its own key; the activity is unused, no channel is
        // needed, and an empty map stores nothing.
        for (Map.Entry<String, Object> e : info.entrySet()) {
            SdkContext.getInstance().putValue(e.getKey(), e.getValue());
        }
    }

    @Override
    public void channelPay(Activity activity, int payMethod, String productId, PayResultListener listener) {
        // This and the other two pay forms do nothing without a channel, so their listener hears
        // nothing.
        if (channel != null) {
            channel.channelPay(activity, payMethod, productId, listener);
        }
    }

    @Override
    public void channelPay(Activity activity, int payMethod, String productId, String extra, PayResultListener listener) {
        if (channel != null) {
            channel.channelPay(activity, payMethod, productId, extra, listener);
        }
    }

    @Override
    public void channelPay(Activity activity, Map<Object, Object> params, PayResultListener listener) {
        if (channel != null) {
            channel.channelPay(activity, params, listener);
        }
    }

    @Override
    public int getMethodId() {
        // Answers 0 when no channel loaded.
        return channel == null ? 0 : channel.getMethodId();
    }

    @Override
    public void callFunction(Context context, int functionId, Map<?, ?> params, Notifier notifier) {
        if (channel != null) {
            channel.callFunction(context, functionId, params, notifier);
        }
    }

    @Override
    public void reportUserInfo(Activity activity, Map ext, ReportListener listener) {
        if (channel != null) {
            channel.reportUserInfo(activity, ext, listener);
        }
    }

    @Override
    public void switchAccount(Activity activity, Notifier notifier) {
        if (channel != null) {
            channel.switchAccount(activity, notifier);
        }
    }

    @Override
    public boolean isShowExitDialog() {
        // Short-circuits to false without a channel, before asking it.
        return channel != null && channel.isShowExitDialog();
    }

    @Override
    public void exit(Activity activity, Whale.WhaleExitListener listener) {
        // Without a channel the exit listener is not called.
        if (channel != null) {
            channel.exit(activity, listener);
        }
    }

    @Override
    public void onCreate(Activity activity) {
        // lifeCycle() runs twice, but both calls cast the same final field, so the check and the
        // call agree.
        if (lifeCycle() != null) {
            lifeCycle().onCreate(activity);
        }
    }

    @Override
    public void onRestart(Context context) {
        if (lifeCycle() != null) {
            lifeCycle().onRestart(context);
        }
    }

    @Override
    public void onResume(Activity activity) {
        if (lifeCycle() != null) {
            lifeCycle().onResume(activity);
        }
    }

    @Override
    public void onPause(Activity activity) {
        if (lifeCycle() != null) {
            lifeCycle().onPause(activity);
        }
    }

    @Override
    public void onStop(Activity activity) {
        if (lifeCycle() != null) {
            lifeCycle().onStop(activity);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        if (lifeCycle() != null) {
            lifeCycle().onDestroy(activity);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passed on unchanged; no request code is filtered here.
        if (lifeCycle() != null) {
            lifeCycle().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (lifeCycle() != null) {
            lifeCycle().onNewIntent(intent);
        }
    }
}
