/*
 * Abstract base for a channel plugin that implements ChannelApi, SdkPlugin and OnLifeCycleListener
 * with do-nothing defaults, so a subclass overrides only the calls its channel supports. The pay,
 * login, account-switch, user-report and callFunction defaults return without touching the given
 * listener or notifier, so a caller waiting for a callback gets none unless a subclass supplies
 * it.
 */
package com.dorribex.channel.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ixlavik.single.pack.notifier.ChannelLoginListener;
import com.ixlavik.single.pack.notifier.Notifier;
import com.ixlavik.single.pack.notifier.PayResultListener;
import com.ixlavik.single.pack.notifier.ReportListener;
import com.s1.lib.internal.SdkPlugin;
import com.s1.lib.plugin.leisure.interfaces.OnLifeCycleListener;

import java.util.Map;

/**
 * 扩展SDK渠道接口插件
 *
 * @see com.dorribex.channel.api.ChannelApi
 */
public abstract class ChannelApiPlugin implements ChannelApi, SdkPlugin, OnLifeCycleListener {

	public ChannelApiPlugin() {

	}

	@Override
	public boolean isChannelEnable(Activity activity) {
		// By default the channel reports itself unavailable, and a subclass must override this to
		// take part.
		return false;
	}

	@Override
	public void channelPay(Activity activity, int payMethod, String productId, PayResultListener listener) {

	}
	@Override
	public void channelPay(Activity activity, int payMethod, String productId, String extra, PayResultListener listener) {

	}
	@Override
	public void channelPay(Activity activity, Map<Object, Object> params, PayResultListener listener) {

	}

	@Override
	public int getMethodId() {
		
		// Zero is the default method id, and subclasses return their own.
		return 0;
	}
	@Override
	public void callFunction(Context context, int functionId, Map<?, ?> params,
							  Notifier notifier) {

	}
	@Override
	public void channelLogin(Activity activity, ChannelLoginListener listener) {

	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}
	@Override
	public void reportUserInfo(Activity activity, Map ext, ReportListener listener) {

	}
	@Override
	public void switchAccount(Activity activity, Notifier notifier) {

	}

}
