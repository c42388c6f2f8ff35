/*
 * Connects the host SDK's login, share and QQ user-info interfaces to the Tencent QQ open SDK.
 * initWxShare reads qq_app_id, creates the shared Tencent client and loads string resources, and
 * the share, login and getString paths all use these afterwards. A share request becomes a Bundle,
 * or for type 6 is resolved through a remote template, and is dispatched on the UI thread. Login
 * first tries a cached session and otherwise opens QQ login; the session is turned into a server
 * login URL for the caller. onActivityResult routes results to the listener that the most recent
 * login or share installed, and most fields are static, so all instances share this state.
 */
package com.dorribex.tencent.qq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.dorribex.tencent.qq.bean.QQTemplet;
import com.dorribex.tencent.qq.bean.TencentSession;
import com.google.gson.Gson;
import com.s1.lib.config.SdkConfig;
import com.s1.lib.internal.SdkContext;
import com.s1.lib.internal.ResourceManager;
import com.s1.lib.internal.ResourceProvider;
import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.interfaces.LoginAbstract;
import com.s1.lib.plugin.interfaces.ShareInterface;
import com.s1.lib.plugin.leisure.interfaces.QQUserInterface;
import com.s1.lib.util.CacheUtil;
import com.s1.lib.util.DeviceUtil;
import com.s1.lib.util.FileUtils;
import com.s1.lib.util.LogUtil;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TencentUserPlugin extends LoginAbstract implements ResourceProvider, ShareInterface, QQUserInterface {
	Plugin plugin;
	/**
	 * Shared SDK client; stays null until initWxShare runs with the SDK present, and the login and
	 * user-info paths dereference it directly, so initialization must come first.
	 */
	static Tencent tencent;
	private Context context;
	/**
	 * Replaced on every doShareToQQ call; onActivityResult forwards share results only to the
	 * latest one.
	 */
	static IUiListener shareListener;
	private static final String LOG_TAG = "QQSharePlugin";
	protected static ResourceManager resourceManager;
	private static final int SHARE_TYPE_IMAGE = 5;
	static String appId;
	static TencentSession tencentSession;
	/**
	 * Written only by the callback overload of sendQQShareMessage (through this, though the field
	 * is static); loginByTencent reports JSON failures here rather than to its own handler.
	 */
	static PluginResultHandler pendingCallback;
	/**
	 * Replaced on each loginByTencentQQ call and handed to Tencent.onActivityResultData for the
	 * login request codes.
	 */
	private static IUiListener loginListener;
	private static UserInfo qqUserInfo;
	/**
	 * Overwritten by every ganerateImageLocalPath call with a new timestamped file name.
	 */
	static String tempImagePath;
	private int shareState = 0;
	/**
	 * Cache entry holding the session JSON that getSnsToken tries before showing interactive
	 * login.
	 */
	final String cacheKey = "KEY_TENCENT_CACHE";

	public TencentUserPlugin() {

	}

	public TencentUserPlugin(Plugin plugin) {
		this.plugin = plugin;
	}

	@Override
	protected void onInitialize(Context context) {
		initWxShare(context);
		this.context = context;
	}

	@Override
	public ResourceManager getResourceManager() {
		return resourceManager;
	}

	/**
	 * 初使化qqsdk和appid
	 */
	public void initWxShare(Context context) {
		// Without the SDK class this returns early, leaving tencent and resourceManager null for
		// every later call.
		if (!isEnabled()) {
			LogUtil.warn(LOG_TAG, "QQ openSDK初始化失败,sdk不存在");
			return;
		} else {
			LogUtil.info(LOG_TAG, "init反射成功");
		}

		appId = SdkContext.getInstance().getConfigValue("qq_app_id");
		// 初始化tencent
		LogUtil.debug(LOG_TAG, "qq_app_id: " + (appId == null ? "mApp_id is null" : appId));
		Log.i(LOG_TAG, "onInitialize start:" + hashCode());
		// appId is passed even when the config value is null; only isSupport rejects an empty id.
		tencent = Tencent.createInstance(appId, context);

		// 初始化资源管理器
		resourceManager = new ResourceManager(context);
		String[] files = {
				"values.xml"
		};
		// getString resolves keys such as network_error and sdcard_error from this values.xml, so
		// it depends on this load having run.
		resourceManager.addResource("dorribex/qqshare", "string", files);
		resourceManager.load();
		LogUtil.info(LOG_TAG, "onInitialize mResourceManager:" + resourceManager);
		Log.i(LOG_TAG, "mTencent:" + tencent + ",  hashCode:" + hashCode());
		LogUtil.warn(LOG_TAG, "QQ openSDK初始化成功");
	}

	public boolean isEnabled() {
		boolean enable = false;
		try {
			// Passing false for initialize only checks that the class can be found, without
			// running its static initializers; catching Throwable also covers linkage errors.
			Class.forName("com.tencent.tauth.Tencent", false, getClass().getClassLoader());
			enable = true;
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		return enable;
	}

	@Override
	public void sendQQShareMessage(final Activity activity, HashMap<String, Object> params) {
		LogUtil.debug(LOG_TAG, "sendQQShareMessage start");

		// This overload has no handler, so a missing network is reported only as a toast.
		if (!DeviceUtil.isNetworkAvailable(SdkContext.getInstance().getContext())) {
			super.makeToast(this.getString("network_error"));
			return;
		}

		// msg_type is unboxed, so it must be present; type 6 uses the template path, and every
		// other type also needs share_to.
		int msgType = (Integer)params.get("msg_type");
		if (msgType == 6) {
			ShareToQQByTemplet(activity, String.valueOf(params.get("templetIdentifier")), params, null);
		} else {
			String msgTitle = (String)params.get("title");
			String msgSummary = (String)params.get("summary");
			String msgTarget = (String)params.get("targetUrl");
			String msgImgUrl = (String)params.get("imgUrl");
			byte[] imageByte = (byte[])params.get("image");
			String appName = (String)params.get("appName");
			// 分享图片本地路径
			String localImgPath = (String)params.get("iamgeLocalPath");
			// 是否默认分享到空间
			int isShareToQzone = (Integer)params.get("share_to");
			Bundle bundle = new Bundle();
			// SHARE_TO_QQ_TYPE_DEFAULT
			if (msgType == 1) {
				bundle.putString("title", msgTitle);// 标题
				bundle.putString("targetUrl", msgTarget);// 这条分享消息被好友点击后的跳转URL。
				bundle.putString("summary", msgSummary);// 摘要
				if (!TextUtils.isEmpty(msgImgUrl)) {
					bundle.putString("imageUrl", msgImgUrl);
				}
				// If the image copy fails, ganerateImageLocalPath shows a toast and returns null,
				// and the share still goes ahead without imageLocalUrl.
				if (imageByte != null || !TextUtils.isEmpty(localImgPath)) {// 本地图片路径
					String imagePath = ganerateImageLocalPath(imageByte, localImgPath, null);
					if (!TextUtils.isEmpty(imagePath)) {
						bundle.putString("imageLocalUrl", imagePath);
					}
				} // SHARE_TO_QQ_TYPE_IMAGE
			} else if (msgType == SHARE_TYPE_IMAGE) {
				if (imageByte != null || !TextUtils.isEmpty(localImgPath)) {
					String imagePath = ganerateImageLocalPath(imageByte, localImgPath, null);
					if (!TextUtils.isEmpty(imagePath)) {
						bundle.putString("imageLocalUrl", imagePath);
					}
				}
			} else {
				// 上面两种类型之外,抛出异常
				LogUtil.warn(LOG_TAG, "msgType is not SHARE_TO_QQ_TYPE_DEFAULT(1) or SHARE_TO_QQ_TYPE_IMAGE(5)");
				throw new RuntimeException("please set msgType!");
			}
			bundle.putString("appName", appName); // app名字
			// req_type repeats msgType, so it is always 1 or 5 here because other types threw
			// above.
			bundle.putInt("req_type", msgType); // 是否是图文
			// Only share_to equal to 1 sets cflag; 0 or any other value leaves the key absent.
			if (1 == isShareToQzone) {
				// 当KEY_TYPE为 SHARE_TO_TYPE_IMAGE 时，接口不支持该字段
				// 不填为发送到qq，其它为空间
				bundle.putInt("cflag", 1);
			}

			LogUtil.debug(LOG_TAG, "doShareToQQ params: " + bundle.toString());

			doShareToQQ(activity, bundle);
			LogUtil.debug(LOG_TAG, "sendQQShareMessage end");
		}
	}

	@Override
	public void sendQQShareMessage(final Activity activity, HashMap<String, Object> params, PluginResultHandler callback) {
		// Stored before the network check so that later login failures in loginByTencent can still
		// reach this handler.
		this.pendingCallback = callback;
		LogUtil.debug(LOG_TAG, "sendQQShareMessage start");

		if (!DeviceUtil.isNetworkAvailable(SdkContext.getInstance().getContext())) {
			// With a null callback, a missing network ends the call silently.
			if (null != callback) {
				callback.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR, this.getString("network_error")));
			}
			return;
		}

		int msgType = (Integer)params.get("msg_type");
		if (msgType == 6) {
			ShareToQQByTemplet(activity, String.valueOf(params.get("templetIdentifier")), params, callback);
		} else {
			String msgTitle = (String)params.get("title");
			String msgSummary = (String)params.get("summary");
			String msgTarget = (String)params.get("targetUrl");
			String msgImgUrl = (String)params.get("imgUrl");
			byte[] imageByte = (byte[])params.get("image");
			String appName = (String)params.get("appName");
			// 分享图片本地路径
			String localImgPath = (String)params.get("iamgeLocalPath");
			// 是否默认分享到空间
			int isShareToQzone = (Integer)params.get("share_to");
			Bundle bundle = new Bundle();
			// SHARE_TO_QQ_TYPE_DEFAULT
			if (msgType == 1) {
				bundle.putString("title", msgTitle);// 标题
				bundle.putString("targetUrl", msgTarget);// 这条分享消息被好友点击后的跳转URL。
				bundle.putString("summary", msgSummary);// 摘要
				if (!TextUtils.isEmpty(msgImgUrl)) {
					bundle.putString("imageUrl", msgImgUrl);
				}
				if (imageByte != null || !TextUtils.isEmpty(localImgPath)) {// 本地图片路径
					// Passing the callback makes image errors arrive as ERROR results instead of
					// toasts; the share then still proceeds, so the handler may get an error
					// before the share result.
					String imagePath = ganerateImageLocalPath(imageByte, localImgPath, callback);
					if (!TextUtils.isEmpty(imagePath)) {
						bundle.putString("imageLocalUrl", imagePath);
					}
				} // SHARE_TO_QQ_TYPE_IMAGE
			} else if (msgType == SHARE_TYPE_IMAGE) {
				if (imageByte != null || !TextUtils.isEmpty(localImgPath)) {
					String imagePath = ganerateImageLocalPath(imageByte, localImgPath, callback);
					if (!TextUtils.isEmpty(imagePath)) {
						bundle.putString("imageLocalUrl", imagePath);
					}
				}
			} else {
				// 上面两种类型之外,抛出异常
				LogUtil.warn(LOG_TAG, "msgType is not SHARE_TO_QQ_TYPE_DEFAULT(1) or SHARE_TO_QQ_TYPE_IMAGE(5)");
				throw new RuntimeException("please set msgType!");
			}
			bundle.putString("appName", appName); // app名字
			bundle.putInt("req_type", msgType); // 是否是图文
			if (1 == isShareToQzone) {
				// 当KEY_TYPE为 SHARE_TO_TYPE_IMAGE 时，接口不支持该字段
				// 不填为发送到qq，其它为空间
				bundle.putInt("cflag", 1);
			}

			LogUtil.debug(LOG_TAG, "doShareToQQ params: " + bundle.toString());

			doShareToQQ(activity, bundle);
			LogUtil.debug(LOG_TAG, "sendQQShareMessage end");
		}

	}

	private void ShareToQQByTemplet(final Activity activity, String templetIdentifier, HashMap<String, Object> params, PluginResultHandler callback) {
		// The template fetch is asynchronous; TempletCallback receives this plugin, the original
		// params, the activity and the handler to finish the share.
		TempletRequester.requestTemplet(templetIdentifier, new TempletCallback(this, params, activity, callback));
	}

	/**
	 * Mutates and returns the same templet: query parameters are appended to its link and
	 * #playerId# in its text is replaced with the chosen player id.
	 */
	static QQTemplet.Templet analyseTemplet(QQTemplet.Templet templet, HashMap<String, Object> params) {
		String server_userId = "";
		String server_gameId = "";
		Map<String, Object> otherParams = new HashMap<String, Object>();

		// A missing IsAuthorized value counts as false, and then gameId and the fallback player id
		// stay empty strings.
		boolean isAuthorized = SdkContext.getInstance().getValue("IsAuthorized") == null ? false : (Boolean)SdkContext.getInstance().getValue("IsAuthorized");
		if (isAuthorized) {
			server_gameId = (String)SdkContext.getInstance().getValue("Gameid");
			server_userId = (String)SdkContext.getInstance().getValue("Userid");
		}
		String userId = server_userId;
		// Player id precedence: a non-empty game_player_id from params, else the server Userid
		// when authorized, else "". For example, game_player_id "p9" wins over Userid "u1".
		if (params != null && params.containsKey("game_player_id")) {
			String game_player_id = (String)params.get("game_player_id");
			if (!TextUtils.isEmpty(game_player_id)) {
				userId = game_player_id;
			}
		}
		otherParams.put("channelId", SdkContext.getInstance().getChannelId());
		otherParams.put("nudid", SdkContext.getInstance().getNudid());
		otherParams.put("playerId", userId);
		otherParams.put("gameId", server_gameId);
		otherParams.put("sns_source", "QQ");

		templet.link = mapToUrlParams(templet.link, otherParams);
		templet.text = templet.text.replaceAll("#playerId#", userId);
		return templet;
	}

	private static String mapToUrlParams(String url, Map<String, Object> params) {
		if (url.indexOf("?") == -1) {
			url += "?";
		} else {
			url += "&";
		}

		StringBuilder sb = new StringBuilder();
		if (params != null) {
			// 迭代遍历
			Iterator<String> iter = params.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				String value = String.valueOf(params.get(key));
				sb.append(key).append("=").append(value).append("&");
			}
		}

		url += sb.toString();
		// The removed character is the trailing "&", or the bare "?"/"&" separator when the map is
		// empty or null.
		url = url.substring(0, url.length() - 1);
		LogUtil.debug("QQTemplet", "link:" + url);
		return url;
	}

	/**
	 * Stages the share image as a timestamped JPEG file under SdkConfig.STORAGE_DIR and returns
	 * that path. Image bytes take priority over localImgPath. After reporting an error it returns
	 * null, and it throws only when neither source is given, which the shown callers rule out
	 * before calling.
	 */
	private String ganerateImageLocalPath(byte[] imageByte, String localImgPath, PluginResultHandler callback) {

		String imagePath = SdkConfig.STORAGE_DIR;
		long seed = System.currentTimeMillis();
		// Avoids a double slash: with STORAGE_DIR "/sd/x" and seed 123 the result is
		// "/sd/x/temp_qq_share_image_123.jpeg", and "/sd/x/" gives the same.
		if (imagePath.endsWith("/")) {
			tempImagePath = imagePath + "temp_qq_share_image_" + seed + ".jpeg";
		} else {
			tempImagePath = imagePath + "/temp_qq_share_image_" + seed + ".jpeg";
		}

		if (imageByte != null) {
			LogUtil.debug(LOG_TAG, "image.length:" + imageByte.length);
			imagePath = createTempImageFile(tempImagePath, imageByte);
			LogUtil.debug(LOG_TAG, "local imagePath:" + (imagePath == null ? "imagePath is null" : imagePath));
			// 如果本地图片路径不存在,则不传图片等信息到服务器端
			if (TextUtils.isEmpty(imagePath) || !new File(imagePath).exists()) {
				if (callback != null) {
					callback.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR, this.getString("sdcard_error")));
				} else {
					super.makeToast(this.getString("sdcard_error"));
				}
				return null;
			}
		} else if (localImgPath == null || localImgPath.length() == 0) {
			// if imageByte and localImgUrl is null will throws
			// exception
			LogUtil.warn(LOG_TAG, "imagePath: " + (localImgPath == null ? "imagePath is null" : localImgPath));
			throw new RuntimeException("you need at least set msgImgUrl or msgImage");
		} else {
			// if not set imageByte please set localImgUrl prop
			File file;
			try {
				file = new File(localImgPath);
				if (!file.exists()) {
					if (callback != null) {
						callback.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR, this.getString("share_pic_not_exist")));
					} else {
						super.makeToast(this.getString("share_pic_not_exist"));
					}
					return null;
				}
				// The caller's file is copied rather than shared directly, so the SDK always gets
				// a file under the SDK storage directory.
				FileUtils.copyFile(file, new File(tempImagePath));
			} catch (IOException e) {
				e.printStackTrace();
				if (callback != null) {
					callback.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR, this.getString("sdcard_error")));
				} else {
					super.makeToast(this.getString("sdcard_error"));
				}
				return null;
			}
			imagePath = tempImagePath;
		}

		return imagePath;
	}

	/**
	 * 调用tencent share
	 */
	final void doShareToQQ(final Activity activity, final Bundle bundle) {
		// The listener is installed even when tencent is null; in that case nothing is dispatched
		// and no result ever arrives.
		shareListener = new ShareListener(this);
		if (tencent != null) {
			// The share call itself is made inside ShareRunnable on the activity's UI thread.
			activity.runOnUiThread(new ShareRunnable(this, activity, bundle));
		}
	}

	/**
	 * 调用qq登陆界面，获取qq session
	 */
	@Override
	public void login(Activity activity, String extra_info, PluginResultHandler handler) {
		LogUtil.info(LOG_TAG, "login handler:" + handler);
		// SnsTokenListener wraps the caller's handler around the token step, so the final result
		// arrives through it.
		getSnsToken(activity, extra_info, new SnsTokenListener(this, handler));
	}

	/**
	 * 向服务器请求ids
	 */
	final void loginByTencent(TencentSession session, PluginResultHandler handler) {
		try {
			JSONObject msg = new JSONObject();
			msg.put("openid", session.openid);
			msg.put("openkey", session.access_token);
			msg.put("platform", "qq");
			msg.put("pf", session.pf);
			msg.put("pfkey", session.pfkey);
			msg.put("pay_token", session.pay_token);
			// The access token is written as *** so it never appears in logs.
			LogUtil.info(LOG_TAG, "pf/openid/openkey/platform/" + session.pf + "/" + session.openid + "/***/qq");
			SdkContext.getInstance().putValue("platform", "qq");
			SdkContext.getInstance().putValue("open_id", session.openid);
			SdkContext.getInstance().save();// 保存CID中openid
			requestIdsOauth(msg.toString(), handler);
		} catch (JSONException e) {
			if (plugin != null) {
				plugin.closeLoadingBar();
			}
			e.printStackTrace();
			if (this.pendingCallback != null) {
				this.pendingCallback.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR, e.getMessage()));
			}
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The first pair of request codes belongs to login and the second pair to share; each is
		// forwarded only to the matching static listener.
		if (requestCode == 11101 || requestCode == 10102) {
			Log.d(LOG_TAG, "-->onActivityResult requestcode: " + requestCode + " resultCode:" + resultCode + ",mTencent:" + tencent + ",shareListener:" + loginListener);
			Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
		}
		if (requestCode == 10103 || requestCode == 10104) {
			Log.d(LOG_TAG, "-->onActivityResult requestcode: " + requestCode + " resultCode:" + resultCode + ",mTencent:" + tencent + ",shareListener:" + shareListener);
			Tencent.onActivityResultData(requestCode, resultCode, data, shareListener);
		}
	}

	/**
	 * 登陆后完成服务器端回调
	 */
	private void requestIdsOauth(String msg, PluginResultHandler handler) {
		// Defaults of "" mean a parse failure still produces a URL, with empty values for the
		// missing fields.
		String openid = "";
		String pf = "";
		String openkey = "";
		String platform = "";
		String pfkey = "";
		String pay_token = "";
		try {
			JSONObject obj = new JSONObject(msg);
			pf = obj.getString("pf");
			openid = obj.getString("openid");
			openkey = obj.getString("openkey");
			platform = obj.getString("platform");
			pfkey = obj.getString("pfkey");
			pay_token = obj.getString("pay_token");
			LogUtil.info(LOG_TAG, "requestIdsOauth() pf:" + pf);
		} catch (Exception e) {
			if (plugin != null) {
				plugin.closeLoadingBar();
			}
			Log.d(LOG_TAG, "Json exception at requestIdsOauth:" + e);
		}

		Context context = SdkContext.getInstance().getContext();
		String udid = DeviceUtil.getUdid(context);
		String nudid = DeviceUtil.getNudid(context);
		String channel_id = SdkContext.getInstance().getChannelId();
		String imei = DeviceUtil.getImei(context);
		LogUtil.info(LOG_TAG, "pf/openid/openkey/platform/" + pf + "/" + openid + "/" + openid + "/***");
		// No request is made here: this relative path and query, with values concatenated
		// unencoded, is returned to the handler as the OK result for the caller to send.
		String url = "sns/msdkLogin?udid=" + udid + "&nudid=" + nudid + "&imei=" + imei + "&channel_id=" + channel_id + "&openid=" + openid
				+ "&openkey=" + openkey + "&platform=" + platform + "&pf=" + pf + "&pf_key=" + pfkey + "&paytoken=" + pay_token;
		if (handler != null) {
			handler.onHandlePluginResult(new PluginResult(PluginResult.Status.OK, url));
		}
	}

	@Override
	public void getSnsToken(Activity activity, String extra_info, PluginResultHandler handler) {
		// String.valueOf turns a missing value into "null", so needLogin is never null and only
		// the exact text "true" forces a fresh login.
		String needLogin = String.valueOf(SdkContext.getInstance().getValue("tencentNeedLogin"));
		LogUtil.info(LOG_TAG, "getSnsToken handler:" + handler);
		if (needLogin != null && needLogin.equals("true")) {
			LogUtil.info(LOG_TAG, "getSnsToken tencentNeedLogin");
			// The forced path logs out any still-valid session before showing the login UI.
			loginByTencentQQ(activity, extra_info, true, handler);
		} else {
			String jsonString = CacheUtil.read(cacheKey);
			if (!TextUtils.isEmpty(jsonString)) {
				LogUtil.info(LOG_TAG, "getSnsToken cache loaded");
				try {
					TencentSession session = new Gson().fromJson(jsonString, TencentSession.class);
					// Assigned before the expiry check, so even an expired cached session replaces
					// the static tencentSession.
					this.tencentSession = session;
					JSONObject js = new JSONObject(jsonString);
					initOpenidAndToken(js);
					long current = System.currentTimeMillis();
					long ex_date = Long.parseLong(tencentSession.expires_in);
					// expires_in (seconds) is parsed as a long and compared with the time elapsed
					// since gotTime. A parse failure or missing field lands in the catch and, like
					// an expired entry, falls through to interactive login. The cached token was
					// already pushed into the SDK above, even when expired.
					if ((current - tencentSession.gotTime) < ex_date * 1000) {
						// A live cache answers at once with access_token, the session's toString
						// form and the caller's extra_info, and the login UI is never opened.
						Map<String, Object> cache = new HashMap<String, Object>();
						cache.put("access_token", tencentSession.access_token);
						cache.put("TencentSession", tencentSession.toString());
						cache.put("extra_info", extra_info);
						if (handler != null) {
							handler.onHandlePluginResult(new PluginResult(PluginResult.Status.OK, cache));
						}
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Reached on an empty cache, an expired entry or any parse error.
			loginByTencentQQ(activity, extra_info, false, handler);
		}
	}

	/**
	 * @param checkLoginAndLogout   是否需要先注销当前的登录
	 */
	private void loginByTencentQQ(Activity activity, String extra_info, boolean checkLoginAndLogout, PluginResultHandler handler) {
		//如果当前tencent在注销后扔处于登录状态，重新login
		if (checkLoginAndLogout && tencent.isSessionValid()) {
			tencent.logout(activity);
		}
		Log.i(LOG_TAG, "loginByTencentQQ:" + hashCode() + ",  mTencent:" + tencent);
		// A new listener per attempt replaces the static one that onActivityResult will use.
		loginListener = new LoginUiListener(this, handler, extra_info);
		tencent.login(activity, "all", loginListener);
	}

	/**
	 * 创建临时图片文件
	 */
	private String createTempImageFile(String imagePath, byte[] imageByte) {
		FileOutputStream out = null;
		// Any file already at this path is removed first; with a fresh timestamped name there is
		// usually none.
		deleteImageFile(imagePath);

		// Null bytes give null, which the caller treats like a failed write.
		if (imageByte == null) {
			return null;
		}
		try {
			out = new FileOutputStream(imagePath);
			out.write(imageByte);
			out.flush();
			return imagePath;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// The stream is closed on both success and failure; close errors are only printed.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * A failed delete is only logged, and the caller continues.
	 */
	final void deleteImageFile(String path) {
		if (path == null || path.length() == 0) {
			return;
		}

		File file = new File(path);
		if (file.exists()) {
			if (!file.delete()) {
				Log.e(LOG_TAG, path + " delete failed.");
			}
		}
	}

	/**
	 * 压缩图片大小
	 */
	public byte[] compressImage(byte[] imageByte) {

		// Decodes twice: first only the bounds, then the real bitmap at a sample size that brings
		// the longer side down to about 480. For example, 1920x1080 gives (int)(1920/480) = 4,
		// which decodes at 480x270. Square images match neither branch and keep a sample size of
		// 1.
		if (imageByte != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length, options);
			options.inJustDecodeBounds = false;
			int nWidth = options.outWidth; // 得到图片的宽度、高度；
			int nHeight = options.outHeight;
			// Undecodable bytes leave the bounds at -1, and the method then returns null instead
			// of the input.
			if (nWidth != -1 && nHeight != -1) {
				int be = 1;
				if (nWidth > nHeight && nWidth > 480f) {
					be = (int)(options.outWidth / 480f);
				} else if (nWidth < nHeight && nHeight > 480f) {
					be = (int)(options.outHeight / 480f);
				}
				if (be <= 0)
					be = 1;
				options.inSampleSize = be;
				Bitmap bitmap = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length, options);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// Re-encoding at quality 100 turns the result into JPEG before the size-driven
				// quality pass.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				bitmap.recycle();
				imageByte = baos.toByteArray();
				imageByte = compressImageQuality(imageByte);

			} else {
				imageByte = null;
			}
		}
		return imageByte;
	}

	/**
	 * 131072 bytes; images at or above this size go through the quality reduction loop.
	 */
	private static final int MAX_IMAGE_BYTES = 128 * 1024;

	/**
	 * 压缩图片质量
	 */
	private byte[] compressImageQuality(byte[] imageByte) {
		if (imageByte.length >= MAX_IMAGE_BYTES) {
			ByteArrayInputStream isBm = new ByteArrayInputStream(imageByte);
			Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

			int quality = 100;
			// The quality runs 100, 90, ..., 0, with one re-encode per step, and stops after
			// quality 0 even if the output is still 128 KiB or more, so the limit is a target, not
			// a guarantee.
			while (baos.toByteArray().length >= MAX_IMAGE_BYTES) {
				baos.reset();
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
				quality -= 10;
				if (quality < 0) {
					break;
				}
			}
			imageByte = baos.toByteArray();
			try {
				bitmap.recycle();
				baos.close();
				isBm.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return imageByte;
	}

	@Override
	public String getString(String key) {
		LogUtil.info(LOG_TAG, "getString mResourceManager:" + resourceManager);
		// Requires initWxShare to have created resourceManager.
		return resourceManager.getString(key);
	}

	@Override
	public void getQQUserInfo(PluginResultHandler handler) {
		LogUtil.info(LOG_TAG, "getQQUserInfo mTencent:" + tencent);
		// A session counts only when the token is valid and an openid is set.
		boolean isSessionValid = tencent.isSessionValid() && tencent.getQQToken().getOpenId() != null;
		LogUtil.info(LOG_TAG, "getQQUserInfo mTencent.isSessionValid():" + tencent.isSessionValid() + ",mTencent.getQQToken().getOpenId():" + tencent.getQQToken().getOpenId());
		if (isSessionValid) {
			// Uses the context stored in onInitialize; a new UserInfo replaces the static one on
			// each call.
			qqUserInfo = new UserInfo(context, tencent.getQQToken());
			qqUserInfo.getUserInfo(new UserInfoListener(this, handler));
		} else if (handler != null) {
			// A handler is told to log in first; with no handler nothing happens.
			handler.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR, this.getString("login_first")));
		}
	}

	/**
	 * 本地获取内存里的token
	 */
	public void initOpenidAndToken(JSONObject response) {
		// Applies a cached or returned token only when all three fields are non-empty; a missing
		// key throws inside the try and is ignored, leaving the SDK state unchanged.
		try {
			String access_token = response.getString("access_token");
			String expires_in = response.getString("expires_in");
			String openId = response.getString("openid");
			if (!TextUtils.isEmpty(access_token) && !TextUtils.isEmpty(expires_in) && !TextUtils.isEmpty(openId)) {
				tencent.setAccessToken(access_token, expires_in);
				tencent.setOpenId(openId);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void showLoginView(Activity activity, String extra_info, PluginResultHandler handler) {
		if (plugin != null) {
			// The loading bar opened here is closed by the error paths of loginByTencent and
			// requestIdsOauth.
			plugin.showLoadingBar(activity);
		}
		login(activity, extra_info, handler);
	}

	@Override
	public String getFollowersUrl() {
		return null;
	}

	@Override
	public String getFriendsUrl() {
		return null;
	}

	@Override
	public String getBilateralUrl() {
		return null;
	}

	@Override
	public int getLoginType() {
		return 5;
	}

	@Override
	public void getQQUserInfoAutoLogin(Activity activity, String extra_info, PluginResultHandler handler) {
		LogUtil.info(LOG_TAG, "getQQUserInfo mTencent:" + tencent);
		//session有效时直接获取用户信息，否则先登录
		boolean isSessionValid = tencent.isSessionValid() && tencent.getQQToken().getOpenId() != null;
		LogUtil.info(LOG_TAG, "getQQUserInfo mTencent.isSessionValid():" + tencent.isSessionValid() + ",mTencent.getQQToken().getOpenId():" + tencent.getQQToken().getOpenId());
		if (isSessionValid) {
			getUserInfo(handler);
		} else {
			onSessionStartEvent("casualQQAccessToken");
			showLoginView(activity, extra_info, new AutoLoginCallback(this, handler));
		}
	}

	final void getUserInfo(PluginResultHandler handler) {
		// Same request as getQQUserInfo, but the result goes through UserInfoCallback instead of
		// UserInfoListener and there is no session check.
		qqUserInfo = new UserInfo(context, tencent.getQQToken());
		qqUserInfo.getUserInfo(new UserInfoCallback(this, handler));
	}

	private static boolean dlogIsEnable() {
		boolean flag = false;
		try {
			// Only checks that the class can be found, without initializing it; when it is absent,
			// onSessionStartEvent does nothing.
			Class.forName("com.dsstate.v2.DsStateV2API", false, TencentUserPlugin.class.getClassLoader());
			flag = true;

		} catch (Throwable throwable) {
			LogUtil.warn("SkynetDlog", "dlog jar is no found!");
		}
		return flag;
	}

	public static void onSessionStartEvent(final String event) {
		if (dlogIsEnable()) {
			PluginManager pm = PluginManager.getInstance(null);
			// Calls the dlog plugin's CustomEvent reflectively with three string arguments: the
			// event name and two empty strings.
			pm.getPlugin("dlog").invoke("CustomEvent", new Class[]{
					String.class, String.class, String.class
			}, new Object[]{
					event, "", ""
			});
		}
	}

	@Override
	public boolean isSupport() {
		// Support needs both the SDK class and a non-empty qq_app_id; either missing gives false.
		boolean flag = false;
		try {
			Class.forName("com.tencent.tauth.Tencent", false, TencentUserPlugin.class.getClassLoader());
			flag = true;
		} catch (Throwable throwable) {
			LogUtil.debug("TencentUserPlugin", "tencent opensdk is no found!");
		}
		if (!TextUtils.isEmpty(SdkContext.getInstance().getConfigValue("qq_app_id"))) {
			return flag;
		} else {
			LogUtil.debug("TencentUserPlugin", "tencent qq_app_id is no found!");
			return false;
		}
	}

}
