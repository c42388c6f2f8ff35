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
		return false;
	}

	@Override
	public void channelPay(Activity paramActivity, int paramInt, String paramString, PayResultListener paramPayResultListener) {

	}
	@Override
	public void channelPay(Activity paramActivity, int paramInt, String paramString1, String paramString2, PayResultListener paramPayResultListener) {

	}
	@Override
	public void channelPay(Activity activity, Map<Object, Object> paramMap, PayResultListener paramPayResultListener) {

	}

	@Override
	public int getMethodId() {
		
		return 0;
	}
	@Override
	public void callFunction(Context paramContext, int paramInt, Map<?, ?> paramMap,
							  Notifier paramNotifier) {

	}
	@Override
	public void channelLogin(Activity paramActivity, ChannelLoginListener paramChannelLoginListener) {

	}
	@Override
	public void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent) {

	}
	@Override
	public void reportUserInfo(Activity paramActivity, Map paramMap, ReportListener paramReportListener) {

	}
	@Override
	public void switchAccount(Activity paramActivity, Notifier paramNotifier) {

	}

}
