/*
 * Static entry point through which a game sets up the SDK, logs in, pays, exits and forwards
 * Activity lifecycle events, each call delegating to a plugin fetched by name from PluginManager,
 * such as "jo" for the channel and "pay" for payment. Setup must run first: initialize starts a
 * background handler thread and may ask for permissions, init reads the key and secret from the
 * asset whale/config and requests server init, and on success initModules starts the channel, pay
 * SDK and reflective add-ons. Shared static state is the game's listeners, sApiHandler and
 * sHasInitializingDone, which exit handling checks.
 */
package com.ixlavik.single.pack;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import com.ixlavik.single.pack.entity.LoginInfo;
import com.ixlavik.single.pack.notifier.ChannelLoginListener;
import com.ixlavik.single.pack.notifier.LoginListener;
import com.ixlavik.single.pack.notifier.PayResultListener;
import com.ixlavik.single.pack.notifier.ReportListener;
import com.dorribex.channel.api.ChannelApi;
import com.dorribex.channel.api.PayApi;
import com.dorribex.jo.channel.JointOperate;
import com.dorribex.jo.util.JoUtils;
import com.s1.lib.config.SdkConfig;
import com.s1.lib.internal.SdkContext;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.interfaces.BasePlugin;
import com.s1.lib.plugin.interfaces.UserLoginInterface;
import com.s1.lib.plugin.leisure.interfaces.GameInterface;
import com.s1.lib.plugin.leisure.interfaces.OnLifeCycleListener;
import com.s1.lib.util.AppUtil;
import com.s1.lib.util.LogUtil;
import com.s1.lib.util.PermissionUtil;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class Whale {
	/**退出回调*/
	public interface ExitCallback{
		/** 退出调用游戏取消退出，游戏继续游戏 */
		public void onExitCanceled();

		/** 退出调用游戏确认退出，游戏关闭即可 */
		public void onExitConfirmed();
	}
	
	/**日志发送接口*/
	public abstract static class WhaleNotifier{
		public abstract void onNotifier(String channel);
	}



	/** 音效开启*/
	public static final int SOUND_STATUS_ON = 1;
	/** 音效关闭*/
	public static final int SOUND_STATUS_OFF = 2;
	/** 音效为接入方上次设置值*/
	public static final int SOUND_STATUS_LAST_SET = 3;

	/**
	 * 初始化方法回调接口
	 * */
	public static abstract class WhaleCallBack {
		/**
		 * In init and initModules, success arrives as onSucceeded("succ") once the channel plugin
		 * finishes init, and every failure arrives as onFailed with code -1 and a short message.
		 */
		public abstract void onSucceeded(String message);
		public abstract void onFailed(int code, String message);
	}


	/**
	 * The game's login listener; mLoginListener and logout forward events to it and drop them
	 * while it is null, so it should be set before login or logout is called.
	 */
	static WhaleLoginListener notifer;
	public static void setWhaleLoginListener(WhaleLoginListener notifer){
		Whale.notifer = notifer;
	}

	/**
	 * Receives the outcome of initialize; every report is skipped while it is null, so the game
	 * must set it before initialize to learn whether setup succeeded.
	 */
	static WhaleCallBack mInitListener;
	public static void setInitListener(WhaleCallBack listener) {
		mInitListener = listener;
	}
	/** 用户信息模型 */
	public static class UserInfo
	{
		/** 用户 id */
		public String username;
		/** 用户昵称 */
		public String nickname;
		/** 用户头像 */
		public String head;
		/** 用户状态 */
		public int loginStatus;
		/** 登录凭证 */
		public String token;
		/** 平台用户 id */
		public String openId;
		/** 渠道用户id */
		public String channelUserId;
		/** 渠道用户名 */
		public String channelUserName;
		/** 平台用户 session id */
		public String sessionId;
		/** 平台游戏 id */
		public String gameId;
	}
	
	/**
	 * When true, pay and redeem entry points show a debug dialog through showDialog instead of
	 * calling plugins, and showTip and showTips pop an alert for each call; it is only read in
	 * this class.
	 */
	protected static boolean isDebug = false;
	
	/** 初始化 */
	public static void initialize(final Activity activity)
	{
		// The background thread is created once and reused on later calls, such as the retry from
		// the failure dialog; initModules, onPause and onResume post work to it.
		if(sApiHandler == null){
			HandlerThread thread = new HandlerThread("api_call_thread",android.os.Process.THREAD_PRIORITY_BACKGROUND);
			thread.start();
			sApiHandler = new Handler(thread.getLooper());
		}
		String isCheckPermission = SdkContext.getInstance(activity).getMetaValue("isCheckPermission");
		Log.d(TAG, "show dialog:"+isCheckPermission);
		// The meta value "false" goes straight to init; any other value asks for permissions first
		// and only calls init from the success callback, so a refused request never reaches init.
		if(isCheckPermission.equals("false")){
			init(activity);
		}else{
			Log.d(TAG, "show dialog");
			PermissionUtil.requestPermissions(activity, new OnPermissionCallBack() {
				@Override
				public void onPermissionSucc() {
					if(activity!=null)
						init(activity);
				}
			});
		}
	}
	/**
	 * When true, the next onResume clears it and runs init again.
	 */
	static boolean isSettingPer = false;
	static void init(final Activity activity){
		String consumerKey = "",consumerSecret = "";
		// A missing asset or bad JSON is only printed and leaves both values empty, which then
		// takes the failure branch below with onFailed(-1, "key or secret is null").
		try{
			AssetManager am = activity.getAssets();
			InputStream is = am.open("whale/config");
			String jsonString = JoUtils.readStream(is);
			JSONObject jsonObj = new JSONObject(jsonString);
			consumerKey = jsonObj.optString("app_key");
			consumerSecret = jsonObj.optString("app_secret");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (TextUtils.isEmpty(consumerKey) || TextUtils.isEmpty(consumerSecret)){
			if(mInitListener != null)
				mInitListener.onFailed(-1, "key or secret is null");
		}else{
			final String key = consumerKey;
			final String secret = consumerSecret;
			// The key and secret are stored and saved in the SdkContext config before attach and
			// requestInit, so the init request can read them from there.
			SdkContext coll = SdkContext.getInstance(activity);
			coll.setConfigValue("consumer_key", consumerKey);
			coll.setConfigValue("consumer_secret", consumerSecret);
			coll.save();
			coll.attach(activity);
			coll.requestInit(activity, new PluginManager.Callback<Object>() {
				@Override
				public void notify(Object param) {
					// A null reply counts as failure; otherwise the reply is read as a JSONObject
					// and its code field picks the path.
					if (param == null) {
						if(mInitListener != null)
							mInitListener.onFailed(-1, "init call back error");
						return;
					}
					JSONObject responJSONObject = (JSONObject) param;
					int code = responJSONObject.optInt("code");
					// Code 1 goes on with initModules on the UI thread, and code 0 shows a retry
					// dialog. A missing code field reads as 0 through optInt and also gets the
					// dialog. Any other value, e.g. 2, does nothing and calls no listener.
					switch (code) {
						case 1:
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									initModules(activity, key, secret);
								}
							});
							break;
						case 0:
							// For a finishing Activity no dialog is shown and no listener is
							// called, so the game hears nothing about this failure.
							if(activity != null && !activity.isFinishing()){
								new AlertDialog.Builder(activity)
										.setTitle("游戏初始化失败！")
										.setMessage("")
										.setPositiveButton("重试", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialogInterface, int i) {
												// Retry restarts from initialize, so the permission
												// check runs again; the existing background thread
												// is reused.
												initialize(activity);
											}
										})
										.setNegativeButton("取消", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialogInterface, int i) {
												if(mInitListener != null)
													mInitListener.onFailed(-1,"init failed");
											}
										})
										.show();
							}
							break;
					}
				}
			});
		}
	}

	/**
	 * Runs on the UI thread. SdkConfig is set up first because initSniper later reads
	 * SdkConfig.environment.
	 */
	static void initModules(final Activity activity, final String consumerKey, final String consumerSecret){
		SdkConfig.setup(activity);

		//执行渠道初始化
		PluginManager loader = PluginManager.getInstance(null);
		// The channel plugin reports through this listener; only its success sets
		// sHasInitializingDone, which showExit and onEixt need before they touch plugins.
		ChannelApi jo = (ChannelApi) loader.getPlugin("jo");
		Log.d(TAG,"channelApi: "+jo.getClass().getSimpleName());
		jo.init(activity, new ChannelInitListener(){
			@Override
			public void onInitSuccess() {
				sHasInitializingDone = true;
				if(mInitListener != null)
					mInitListener.onSucceeded("succ");
			}

			@Override
			public void onInitFailed() {
				if(mInitListener != null)
					mInitListener.onFailed(-1, "init failed");
			}
		});
		// The pay SDK is only started when JoUtils reports pay enabled for this Activity; the
		// channel init above runs either way.
		if (JoUtils.isPayEnabled(activity)) initPaySDK(activity, consumerKey, consumerSecret);
		Runnable initTask = new InitTask(activity, consumerKey,
				consumerSecret);

		final long time = new Date().getTime();
		// initModules already runs on the UI thread, so runOnUiThread runs startColl at once, and
		// the time logged below covers that start.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				startColl(activity);
			}
		});
		LogUtil.info(TAG, "coll 初始化 用时" + (new Date().getTime() - time) + "毫秒");

		// The reflective setup in InitTask runs on the background thread created by initialize,
		// which keeps it off the UI thread.
		sApiHandler.post(initTask);
	}

	/**
	 * Keeps the Activity, key and secret so initSniper can run later on sApiHandler; nothing runs
	 * if the Activity is null.
	 */
	static class InitTask implements Runnable {
		private Activity mContext;
		private String consumerKey;
		private String consumerSecret;

		public InitTask(Activity context, String consumerKey, String consumerSecret){
			this.mContext = context;
			this.consumerKey = consumerKey;
			this.consumerSecret = consumerSecret;
		}
		public void run() {
			if (mContext != null){
				Whale.initSniper(mContext, consumerKey, consumerSecret);
			}
		}
	};
	/** 初始化sniper */
	static void initSniper(Activity activity, String gameId, String appSecret)
	{
		// Runs only when both storage-write and phone-state permissions are already granted,
		// otherwise it logs and returns; the class, its URL fields, constructor and init are all
		// found by name, and any reflection failure is printed and ignored.
		PackageManager pm = activity.getPackageManager();
		int hasWriteExternalStoragePermission = pm.checkPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
				activity.getPackageName());
		int hasReadPhoneStatePermission = pm.checkPermission(android.Manifest.permission.READ_PHONE_STATE,
				activity.getPackageName());
		if(hasWriteExternalStoragePermission == PackageManager.PERMISSION_GRANTED
				&&hasReadPhoneStatePermission == PackageManager.PERMISSION_GRANTED){
			try
			{
				String pid = SdkContext.getInstance().getChannelId();
				String customer = SdkContext.getInstance().getCustomerId();
				String version = SdkContext.getInstance(activity).getConfigValue("game_version");

				String className = "com.sniper.snipersdk.Sniper";
				Class sniperClazz = Class.forName(className);
				Field sniperURLField = sniperClazz.getField("SNIPER_URL");
				Object pushURLObj = sniperURLField.get(null);
				// Any environment value other than 1 switches to the SNIPER_URL_TEST field; this
				// is why SdkConfig.setup must have run first.
				if(SdkConfig.environment != 1){
					sniperURLField = sniperClazz.getField("SNIPER_URL_TEST");
					pushURLObj = sniperURLField.get(null);
				}

				LogUtil.info(TAG, "gameId:" +gameId +",gameVersion:"+version+",channel:"+pid+",id:"+customer+",playerId:"+appSecret+",pushURL:"+pushURLObj.toString());
				Constructor constructor = sniperClazz.getConstructor(Context.class,
						String.class, String.class, String.class, String.class,
						String.class, String.class);
				// Arguments follow the looked-up constructor: the Activity, the gameId argument
				// (the consumer key from InitTask), the game_version config value, the channel id,
				// the customer id, the appSecret argument (the consumer secret) and the chosen URL
				// as text.
				Object snifferObj = constructor.newInstance(activity, gameId,
						version, pid, customer, appSecret, pushURLObj.toString());
				Method initMethod = sniperClazz.getMethod("init");
				initMethod.invoke(snifferObj);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}else{
			Log.i("Sniper","no permission");
		}
	}

	static void startColl(Activity activity)
	{
		try
		{
			// The static start(Activity) of a class found by name is invoked, so the receiver
			// argument is ignored; if the class is absent the error is printed and setup carries
			// on.
			Class clazz = Class.forName("com.android.coll.API");
			Method startMethod = clazz.getMethod("start", Activity.class);
			startMethod.invoke(clazz, activity);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}



	private static final SimpleDateFormat SDF = new SimpleDateFormat("hh时mm分ss秒SSS", Locale.getDefault());


	/** 初始化支付接口 */
	static void initPaySDK(Activity activity, final String consumerKey, String consumerSecret)
	{
		showTips(activity, "initPaySDK");
		LogUtil.info(TAG, "initPaySDK, key: " + consumerKey);
		PluginManager loader = PluginManager.getInstance(null);
		PayApi payApi =  (PayApi) loader.getPlugin("pay");
		payApi.initDskyPay(activity, consumerKey, consumerSecret,
				new PayInitListener()
				{
					@Override
					public void onInitSuccess()
					{
						LogUtil.info(TAG, "paysdk: initialize success.");
					}

					@Override
					public void onInitFailed()
					{
						LogUtil.info(TAG, "paysdk: initialize failed.");
					}
				});
	}

	/**
	 * Fetches the plugin registered under apiName and lets the plugin's own invoke dispatch the
	 * method, returning whatever it returns.
	 */
	static Object invokePluginMethod(String apiName, String methodName,
									 Class<?>[] paramTypes, Object[] args) {
		PluginManager loader = PluginManager.getInstance(null);
		BasePlugin plugin = loader.getPlugin(apiName);
		return plugin.invoke(methodName, paramTypes, args);
	}
 
	/** 执行插件方法 */
	private static void findPlugin(String methodName, Class<?>[] paramTypes,
								   Object[] args) {
		// Sends a lifecycle method name and its arguments to each plugin registered for
		// OnLifeCycleListener; the instanceof check skips any returned plugin that does not
		// implement it.
		PluginManager loader = PluginManager.getInstance(null);
		List<BasePlugin> plugins = loader
				.getPlugins(OnLifeCycleListener.class);
		for (BasePlugin plugin : plugins) {
			if (plugin instanceof OnLifeCycleListener) {
				plugin.invoke(methodName, paramTypes, args);
			}
		}
	}
	
	/** 直接调用某个类上的方法 */
	static void invoke(String className, String methodName,
					   Class<?>[] paramTypes, Object[] args)
	{
		try
		{
			// For an instance method, a new object is made with the no-argument constructor, and
			// for a static one the target stays null. Any failure, such as an absent class, is
			// swallowed, so callers get no sign that nothing ran.
			Class<?> clazz = Class.forName(className);
			Method method = clazz.getMethod(methodName, paramTypes);
			Object obj = null;
			if (!Modifier.isStatic(method.getModifiers()))
			{
				obj = clazz.newInstance();
			}
			method.invoke(obj, args);
		}
		catch (Exception ignored)
		{
		}
	}
	
	/**
	 * Gets the tracker through its static getInstance, then calls the named method with the
	 * context, cid, both keys and the app and channel ids from SdkContext; a failure is logged and
	 * printed, not thrown.
	 */
	static void invokeAds(Context context, String method, String cid, String appKey, String appLogKey) {
		try {
			Class<?> clazz = Class.forName("com.idreamsky.tool.adtrack.AdsTrackManagerInland");
			//获取实例
			Method instanceMethod = clazz.getMethod("getInstance", null);
			Object tracker = instanceMethod.invoke(null, null);
			Class[] paramTypes = new Class[]{Context.class, String.class, String.class, String.class, String.class, String.class};
			Object[] args = new Object[]{context, cid, appKey, appLogKey, 
					SdkContext.getInstance().getAppId(), 
					SdkContext.getInstance().getChannelId()};
			Method initMethod = clazz.getMethod(method, paramTypes);
			initMethod.invoke(tracker, args);
		} catch (Exception e) {
			LogUtil.info(TAG, "invokeAds call failed");
			e.printStackTrace();
		}
	}
	
	/** 购买接口 */
	public static void dskyPay(Activity activity, String productId,
							   PayResultListener callback) {
		LogUtil.info(TAG,"dskyPay(Activity activity,  String productId, PayResultListener listener)");
		if (isDebug){
			showDialog(activity,"dskyPay",productId,callback);
		}else{
			// The payment start time is stored before dispatch. Channel payment is chosen only
			// when channel pay is enabled and the pay plugin has no payment method for the
			// product; otherwise the pay plugin buys it.
			SdkContext.getInstance().putValue("pay_start_time", System.currentTimeMillis());
			PluginManager loader = PluginManager.getInstance(null);
			PayApi payApi = (PayApi) loader.getPlugin("pay");
			if (AppUtil.isChannelPayEnabled(activity) && !payApi.hasPaymentMethod(productId)) {
				channelPay(activity,productId,callback);
			} else {
				payApi.purchaseProduct(activity, productId, callback);
			}
		}
	}

	public static void dskyPay(Activity activity, String productId,String extral, PayResultListener callback){
		LogUtil.info(TAG,"dskyPay(Activity activity, String productId, String extra, PayResultListener listener)");
		if (isDebug){
			showDialog(activity,"dskyPay",productId,callback);
		}else
		{
			SdkContext.getInstance().putValue("pay_start_time", System.currentTimeMillis());
			PluginManager loader = PluginManager.getInstance(null);
			PayApi payApi = (PayApi) loader.getPlugin("pay");
			if (AppUtil.isChannelPayEnabled(activity) && !payApi.hasPaymentMethod(productId)) {
				// Channel payment from here always uses pay method 0 and carries the extra string
				// along.
				channelPay(activity, 0, productId, extral, callback);
			} else {
				payApi.purchaseProduct(activity, productId, extral, callback);
			}
		}
	}
	
	/** 购买接口 */
	@Deprecated
	public static void channelPay(Activity activity, String productId,
								  PayResultListener callback) {
		LogUtil.info(TAG,"channelPay(Activity activity, String productId, PayResultListener listener)");
		if (isDebug)
		{
			showDialog(activity,"channelPay",productId,callback);
		}
		else
		{
			SdkContext.getInstance().putValue("pay_start_time", System.currentTimeMillis());
			PluginManager loader = PluginManager.getInstance(null);
			ChannelApi channelApi = (ChannelApi) loader
					.getPlugin("jo");
			PayApi payApi = (PayApi) loader.getPlugin("pay");
			// With the channel enabled, the game's callback is wrapped together with the pay
			// plugin and Activity; otherwise the pay plugin's third-party purchase gets the
			// callback unwrapped.
			if (channelApi.isChannelEnable(activity)) {
				// The product id is passed twice, filling the slot where the five-argument
				// overload passes the extra string.
				channelApi.channelPay(activity, 0, productId, productId,
						new PayResultListenerWrapper(callback, payApi,
								activity));
			} else {
				payApi.purchaseProductWithThirdPay(activity, productId, callback);
			}
		}
	}

	/** 购买接口 */
	@Deprecated
	public static void channelPay(Activity activity, int payMethod,
								  String productId, PayResultListener callback) {
		LogUtil.info(TAG,"channelPay(Activity activity, int payType, String productId, PayResultListener listener)");
		if (isDebug){
			showDialog(activity,"channelPay",productId,callback);
		}else{
			SdkContext.getInstance().putValue("pay_start_time", System.currentTimeMillis());
			PluginManager loader = PluginManager.getInstance(null);
			ChannelApi channelApi = (ChannelApi) loader
					.getPlugin("jo");
			PayApi payApi = (PayApi) loader.getPlugin("pay");
			if (channelApi.isChannelEnable(activity)) {
				channelApi.channelPay(activity, payMethod, productId, productId,
						new PayResultListenerWrapper(callback, payApi,
								activity));
			} else {
				payApi.purchaseProductWithThirdPay(activity, productId, callback);
			}
		}
	}

	public static void setExtraPayInfo(Activity activity,HashMap<String,Object> info){
		showTips(activity,"setExtraPayInfo");
		PluginManager loader = PluginManager.getInstance(null);
		// The "jo" plugin is cast to JointOperate here rather than ChannelApi, so the registered
		// channel plugin has to be of that type.
		JointOperate channelApi = (JointOperate) loader
				.getPlugin("jo");
		channelApi.setExtraPayInfo(activity,info);
	}
	
	/** 购买接口 */
	public static void channelPay(Activity activity, int payMethod,
								  String productId,String extral, PayResultListener callback) {
		LogUtil.info(TAG,"channelPay(Activity activity, int payType, String productId,String extral,PayResultListener listener)");
		if (isDebug){
			showDialog(activity,"channelPay",productId,callback);
		}else{
			SdkContext.getInstance().putValue("pay_start_time", System.currentTimeMillis());
			PluginManager loader = PluginManager.getInstance(null);
			ChannelApi channelApi = (ChannelApi) loader
					.getPlugin("jo");
			PayApi payApi = (PayApi) loader.getPlugin("pay");
			if (channelApi.isChannelEnable(activity)) {
				channelApi.channelPay(activity, payMethod, productId, extral,
						new PayResultListenerWrapper(callback, payApi,
								activity));
			} else {
				payApi.purchaseProductWithThirdPay(activity, productId,extral, callback);
			}
		}
	}
	
	/**
	 * 第三方带的参数
	 */
	public static void setLoginInfo(Activity activity,LoginInfo info){
		showTips(activity,"setLoginInfo");
		PluginManager loader = PluginManager.getInstance(null);
		ChannelApi channelApi = (ChannelApi) loader
				.getPlugin("jo");
		channelApi.setLoginInfo(activity,info);
	}
	/**
	 * 游客登陆接口
	 */
	public static void guestLogin(Activity activity)
	{
		showTips(activity, "guestLogin");
		// This start time pairs with the login request below; no end time is stored on this path.
		SdkContext.getInstance().putValue("guestLogin_start_login_time", System.currentTimeMillis());
		PluginManager loader = PluginManager.getInstance(null);
		UserLoginInterface plugin = (UserLoginInterface) loader
				.getPlugin("user");
		HashMap<String, Object> extra = new HashMap<String, Object>();
		// Type 1 in the extra map goes with the "login" post. The reply is only logged by
		// GuestUserInfoListener, so the game's login listeners are not called from here.
		extra.put("type", 1);
		plugin.post("login", extra,
				new GuestUserInfoListener());
	}

	/** 检查dlog库是否存在 */
	static boolean dlogIsEnable() {
		// Checks presence without running static initializers; any Throwable, not only
		// ClassNotFoundException, counts as absent.
		boolean enabled = false;
		try {
			Class.forName("com.dsstate.v2.DsStateV2API", false, Whale.class.getClassLoader());
			enabled = true;
		} catch (Throwable e) {
			Log.e("SkynetDlog", "dlog jar is no found!");
		}
		return enabled;
	}

	public static void logout(Activity activity) {
		showTips(activity, "logout");
		PluginManager loader = PluginManager.getInstance(null);
		ChannelApi jo = (ChannelApi) loader
				.getPlugin("jo");
		// A logout reported by the channel is forwarded to the game's login listener as onLoginOut
		// when one is set.
		jo.logout(activity, new LogoutListener() {
			@Override
			public void onLogout() {
				if (notifer != null) {
					notifer.onLoginOut();
				}
			}
		});
	}

	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
		Log.i("Msdk-Whale", "onActivityResult");
		showTips(activity, "onActivityResult");
		// Lifecycle plugins get the result first, then a user plugin class loaded by name is
		// called; that second call does nothing when the class is absent, because invoke swallows
		// errors.
		findPlugin("onActivityResult", new Class[]{int.class, int.class, Intent.class},
				new Object[]{requestCode, resultCode, intent});
		invoke("com.dorribex.tencent.qq.TencentUserPlugin", "onActivityResult",
				new Class[]{int.class, int.class, Intent.class}, new Object[]{requestCode, resultCode, intent});
	}

	public static void onStart(Activity activity) {
		showTips(activity, "onStart");
		findPlugin("onStart", new Class[]{Activity.class}, new Object[]{activity});
	}

	public static void onPause(final Activity activity) {
		showTips(activity, "onPause");
		findPlugin("onPause", new Class[]{Activity.class}, new Object[]{activity});
		PluginManager loader = PluginManager.getInstance(null);
		PayApi payApi = (PayApi) loader.getPlugin("pay");
		payApi.onPause(activity);
		// The tracking call is posted to sApiHandler so the reflection runs off the caller's
		// thread; before initialize has created the handler, only a warning is logged.
		Runnable pauseTask = new Runnable() {
			@Override
			public void run() {
				invoke("com.dsstate.track.DsStateAPI", "onPause",
						new Class[]{Context.class}, new Object[]{activity});
			}
		};
		if (sApiHandler != null) {
			sApiHandler.post(pauseTask);
		} else {
			LogUtil.warn(TAG, "sApiHandler is null,invoke com.dsstate.track.DsStateAPI.onPause() failed!");
		}
	}

	public static void onCreate(Activity activity) {
		showTips(activity, "onCreate");
		// The saved-state Bundle is always passed to plugins as null here.
		findPlugin("onCreate", new Class[]{Activity.class, Bundle.class}, new Object[]{activity, null});
	}

	public static void onResume(final Activity activity) {
		showTips(activity, "onResume");
		findPlugin("onResume", new Class[]{Activity.class}, new Object[]{activity});
		PluginManager loader = PluginManager.getInstance(null);
		PayApi payApi = (PayApi) loader.getPlugin("pay");
		// Everything below, including the tracking post and the re-init after returning from the
		// permission settings, is skipped when the pay plugin is missing.
		if (payApi != null) {
			payApi.onResume(activity);
			Runnable resumeTask = new Runnable() {
				@Override
				public void run() {
					invoke("com.dsstate.track.DsStateAPI", "onResume",
							new Class[]{Context.class}, new Object[]{activity});
				}
			};
			if (sApiHandler != null) {
				sApiHandler.post(resumeTask);
			} else {
				LogUtil.warn(TAG, "sApiHandler is null,invoke com.dsstate.track.DsStateAPI.onResume() failed!");
			}
			// 从权限设置页返回后重新初始化
			if (isSettingPer) {
				// Cleared before init, so a later resume does not start init a second time.
				isSettingPer = false;
				init(activity);
			}
		}
	}

	public static void onNewIntent(Activity activity, Intent intent) {
		showTips(activity, "onNewIntent");
		findPlugin("onNewIntent", new Class[]{Intent.class}, new Object[]{intent});
	}

	public static void onSaveInstanceState(Activity activity, Bundle bundle) {
		showTips(activity, "onSaveInstanceState");
		findPlugin("onSaveInstanceState", new Class[]{Activity.class, Bundle.class}, new Object[]{activity, bundle});
	}

	public static void onStop(Activity activity) {
		showTips(activity, "onStop");
		findPlugin("onStop", new Class[]{Activity.class}, new Object[]{activity});
	}

	public static void onDestroy(Activity activity) {
		showTips(activity, "onDestroy");
		findPlugin("onDestroy", new Class[]{Activity.class}, new Object[]{activity});
	}

	public static void onRestart(Activity activity) {
		showTips(activity, "onRestart");
		findPlugin("onRestart", new Class[]{Activity.class}, new Object[]{activity});
	}

	public static void onAppAttachBaseContext(Application application) {
		// The plugin API attach runs first, then MultiDex.install when that class is present, then
		// two optional classes get base-context calls by reflection, which are ignored when those
		// classes are absent.
		initApplicationCreate(application);
		if (isEnable()) {
			MultiDex.install(application);
		}
		invoke("com.skynet.android.wandoujia.WanDouJia", "attachBaseContext", new Class[]{Context.class},
				new Object[]{application.getBaseContext()});
		invoke("com.ixlavik.android.IxlavikInit", "onAttachBaseContext", new Class[]{Application.class, Context.class},
				new Object[]{application, application.getBaseContext()});
	}

	/** MultiDex 是否可用 */
	public static boolean isEnable() {
		boolean enabled = false;
		try {
			// Presence is checked without initializing the class; only ClassNotFoundException is
			// caught here.
			Class.forName("android.support.multidex.MultiDex", false, Whale.class.getClassLoader());
			enabled = true;
		} catch (ClassNotFoundException e) {
		}
		return enabled;
	}

	public static void initApplicationCreate(Context context) {
		try {
			Class clazz = Class.forName("com.ids.plugin.API.PluginAPI");
			Method declaredMethod = clazz.getDeclaredMethod("attachBaseContext", Context.class);
			// setAccessible lets a non-public static attachBaseContext be called; any Throwable is
			// printed and ignored.
			declaredMethod.setAccessible(true);
			declaredMethod.invoke(clazz, context);
			Log.i("va", "init initApplicationCreate");
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static void onAppCreate(Application application) {
		// Plugins are loaded here with the Application through loadPlugin, while the other entry
		// points later fetch them with getPlugin; the channel plugin is loaded whether or not pay
		// is enabled.
		if (JoUtils.isPayEnabled(application)) {
			PayApi payApi = (PayApi) PluginManager.getInstance(application).loadPlugin("pay");
			payApi.onApplicationCreate(application);
		}
		ChannelApi jo = (ChannelApi) PluginManager.getInstance(application).loadPlugin("jo");
		jo.onApplicationCreate(application);
	}

	static String TAG = "Whale";
	/**
	 * One listener is shared by every login call. It stores the login end time on success, pairing
	 * with the start time set in login, and forwards each event to notifer, dropping it while
	 * notifer is null.
	 */
	private static LoginListener mLoginListener = new LoginListener() {
		@Override
		public void onSuccess(final UserInfo info) {
			SdkContext.getInstance().putValue("login_end_login_time", System.currentTimeMillis());
			if (notifer != null) {
				notifer.onLoginSuccess(info);
			}
		}

		@Override
		public void onLoginFailed(int code, String errorMsg) {
			if (notifer != null) {
				notifer.onLoginFailed(code, errorMsg);
			}
		}

		@Override
		public void onLoginOut() {
			if (notifer != null) {
				notifer.onLoginOut();
			}
		}

		@Override
		public void onCancel() {
			if (notifer != null) {
				notifer.onCancel();
			}
		}
	};

	/** 登录检测 */
	public static void login(Activity activity)
	{
		showTips(activity, "login");
		SdkContext.getInstance().putValue("login_start_login_time", System.currentTimeMillis());
		PluginManager loader = PluginManager.getInstance(null);
		ChannelApi jo = (ChannelApi) loader
				.getPlugin("jo");
		jo.login(activity, mLoginListener);
	}

	public static void channelLogin(Activity activity, ChannelLoginListener channelLoginListener){
		showTips(activity, "login");
		PluginManager loader = PluginManager.getInstance(null);
		ChannelApi jo = (ChannelApi) loader
				.getPlugin("jo");
		// Unlike login, the game's own listener is handed straight to the channel, so no
		// timestamps are stored and notifer is not involved.
		jo.channelLogin(activity, channelLoginListener);
	}
	
	/** 获取礼品码界面 */
	public static void showRedeemView(Activity activity, WhaleCallBack callBack) {
		if (isDebug){
			showDialog(activity,"showRedeemView",callBack);
		}else{
			PluginManager loader = PluginManager.getInstance(null);
			PayApi payApi = (PayApi) loader.getPlugin("pay");
			payApi.showRedeemView(activity, new HostRedeemListenerWrapper(callBack));
		}
	}

	
	/** 查询支付状态 */
	public static boolean isProductPurchased(Activity activity,
											 String productId) {
		PluginManager loader = PluginManager.getInstance(null);
		PayApi payApi = (PayApi) loader.getPlugin("pay");
		// The purchase state is queried twice, once for the tip text and once for the returned
		// value.
		showTips(activity, "isProductPurchased"+ payApi.isProductPurchased(productId));
		return payApi.isProductPurchased(productId);
	}

	/** 执行原SDK的退出功能 */
	public static void showExit(Activity activity, ExitCallback callback) {
		Log.i(TAG,"showExit");
		// Before channel init has succeeded, no plugin is touched and the callback gets
		// onExitCanceled, so the game keeps running; a null callback means nothing is reported.
		if (!isInitDone()) {
			if(callback!=null){
				Log.i(TAG,"SDK not init ,callback onExitConfirmed");
				callback.onExitCanceled();
			}
			return;
		}

		PluginManager loader = PluginManager.getInstance(null);
		ChannelApi jo = (ChannelApi) loader
				.getPlugin("jo");
		PayApi pay = (PayApi) loader.getPlugin("pay");
		boolean isShowExitDialog = jo.isShowExitDialog();
		Log.i(TAG,"isShowExitDialog:"+isShowExitDialog);
		// When the channel shows its own exit dialog, ShowExitListener gets the Activity, the pay
		// plugin and the callback; otherwise userPayExit uses the pay plugin's exit.
		if (isShowExitDialog) {
			ShowExitListener lis = new ShowExitListener(activity, pay, callback);
			jo.exit(activity, lis);
		} else {
			userPayExit(activity, callback);
		}
	}

	private static void userPayExit(Activity activity,ExitCallback callback) {
		Log.i(TAG,"userPayExit");
		// Any Throwable from the pay plugin's exit, including a missing plugin, falls back to the
		// "normal" plugin's exit dialog with the same callback.
		try {
			PluginManager loader = PluginManager.getInstance(null);
			PayApi pay = (PayApi) loader.getPlugin("pay");
			WhaleExitListenerWrapper lis = new WhaleExitListenerWrapper(
					activity, callback);
			pay.showExit(activity, lis);
		}catch (Throwable e){
			e.printStackTrace();
			Log.i(TAG,"printStackTrace");
			PluginManager loader = PluginManager.getInstance(null);
			GameInterface gameInterface = (GameInterface) loader
					.getPlugin("normal");
			gameInterface.showExit(activity, new NormalExitListener(activity, callback));
		}

	}

	/** 执行插件的退出功能 */
	public static void onEixt(Activity activity) {
		showTips(activity, "onEixt");
		if(isInitDone()) {
			// The dlog plugin's onExit gets null parameter types and arguments, and is called only
			// once channel init has succeeded.
			Whale.invokePluginMethod("dlog", "onExit", null, null);
		}
	}

	private static boolean isInitDone() {
		return sHasInitializingDone;
	}

	public static boolean isSoundEnabled(Activity activity){
		// The tip text holds a fixed true, not the value the pay plugin returns below.
		showTip(activity, "isSoundEnabled:"+true);
		PluginManager loader = PluginManager.getInstance(null);
		PayApi payApi = (PayApi) loader.getPlugin("pay");
		return payApi.isSoundEnabled();
	}

	public static int getSoundStatus(Activity activity){
		Whale.showTip(activity, "getSoundStatus:"+true);
		PluginManager loader = PluginManager.getInstance(null);
		PayApi payApi = (PayApi) loader.getPlugin("pay");
		return payApi.getSoundStatus();
	}

	public static boolean isOperaterVersion(Activity activity){
		Whale.showTip(activity, "isOperaterVersion:"+true);
		PluginManager loader = PluginManager.getInstance(null);
		PayApi payApi = (PayApi) loader.getPlugin("pay");
		return payApi.isOperaterVersion();
	}

	public static void showTip(final Activity activity, final String content){
		// Every call is logged; only in debug mode is a dismissible alert also shown, built
		// through runOnUiThread so callers on any thread can use it.
		LogUtil.info(TAG,content + "--"+"接口接入正常");
		if (isDebug){
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog alertDialog = new AlertDialog.Builder(activity).setTitle("提示").setMessage(content).create();
					alertDialog.setCanceledOnTouchOutside(true);
					alertDialog.show();
				}
			});
		}
	}

	protected static final Handler sMainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Background handler created once in initialize and null until then, which onPause and
	 * onResume check before posting to it.
	 */
	public static Handler sApiHandler;
	/**
	 * Set only by the channel plugin's init success callback; showExit and onEixt read it through
	 * isInitDone.
	 */
	protected static boolean sHasInitializingDone = false;

	public static void showTips(final Activity activity, final String content){
		LogUtil.info(TAG,content + "--"+"接口接入正常");
		if (isDebug){
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AlertDialog alertDialog = new AlertDialog.Builder(activity).setTitle("提示").setMessage(content).create();
					alertDialog.setCanceledOnTouchOutside(true);
					alertDialog.show();
				}
			});
		}
	}

	private static Handler mainHandler = new Handler(Looper.getMainLooper());

	public static void showDialog(Activity activity, String apiName, String productId, PayResultListener listener){
		 // Element 1 of a new stack trace is the calling method, e.g. dskyPay, which is logged;
		 // the debug dialog is then posted to the main thread.
		 String name = new Throwable().getStackTrace()[1].getMethodName();
		 LogUtil.info(TAG,"methodName = "+name);
		 mainHandler.post(new DebugRunable(activity,apiName,productId,listener));
	}

	public static void showDialog(Activity activity, String apiName, WhaleCallBack callBack){
		 String name = new Throwable().getStackTrace()[1].getMethodName();
		 LogUtil.info(TAG,"methodName = "+name);
		 mainHandler.post(new DebugRunable(activity,apiName,callBack));
	}

	static boolean isCMEnabled(Activity activity) {
		boolean enabled = false;
		// The lookup uses the Activity's class loader without initializing the class; a failure is
		// printed and false is returned.
		try {
			Class.forName("cn.cmgame.billing.api.GameInterface", false,
					activity.getClass().getClassLoader());
			enabled = true;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		LogUtil.debug(TAG, "isEnabled="+enabled);
		return enabled;
	}

	/**
	 * 经销商渠道提交玩家数据
	 * @param ext
	 * @param reportListener
	 */
	public static void reportUserInfo(Activity activity, Map ext, ReportListener reportListener){
		showTip(activity, "reportUserInfo:"+true);
		PluginManager loader = PluginManager.getInstance(null);
		ChannelApi jo = (ChannelApi) loader
				.getPlugin("jo");
		// The ext map and the listener go straight to the channel plugin without any checks.
		jo.reportUserInfo(activity, ext,reportListener);
	}

	/**
	 * 经销商渠道切换账号接口
	 */
	public static void switchAccount(Activity activity, WhaleCallBack callBack){
		showTip(activity, "switchAccount");
		PluginManager loader = PluginManager.getInstance(null);
		ChannelApi jo = (ChannelApi) loader
				.getPlugin("jo");
		// The game's WhaleCallBack is wrapped in SwitchAccountListener before it reaches the
		// channel plugin.
		jo.switchAccount(activity, new SwitchAccountListener(callBack));
	}

	public interface WhaleCommonListener{
		void onSucceed(Object msg);
		void onFailed(int status, String msg);
		void onCanceled();
	}
	
	/**
	 * Events arrive here through mLoginListener after login, and onLoginOut also comes from
	 * logout.
	 */
	public interface WhaleLoginListener{
		/** 登录注销（登出）时回调方法 */
		void onLoginOut();
		/** 登录成功时回调信息 */
		void onLoginSuccess(UserInfo info);
		/** 登录失败时回调信息 */
		void onLoginFailed(int code, String err);
		/** 取消登录 */
		void onCancel();
	}
	public interface WhaleDownloadListener{
		/**下载成功*/
		void onSuccess(Object msg);
		/**下载失败*/
		void onFailed(int status, String msg);
	}
	public static interface WhaleExitListener{
		/** 退出调用游戏取消退出，游戏继续游戏 */
		public void onExitCanceled();
		/** 退出调用游戏确认退出，游戏关闭即可 */
		public void onExitConfirmed();
	}
	@Deprecated
	public static interface WhalePayResultListener{
		public abstract void onPaySucceeded(String productId);

		public abstract void onPayFailed(String productId, String errorMsg);

		public abstract void onCanceled(String productId);
	}

}
