/*
 * Runs account login, registration and related account requests as a single lazily created plugin.
 * post picks a handler by the action's index in supportedActions, and its login case then branches
 * again on an integer type. Each login path sets loginType and loginSource, then either starts a
 * LoginRequest of a numbered kind or saves a token pair in SdkContext and queues getAccountInfo on
 * RequestHelper's executor. Successful retrieval meets in onAccountRetrieveSucceeded, which
 * updates account, userId and gameId and then chains the game-uid check or the follow-up requests.
 * Social login and lifecycle forwarding call plugin classes through reflection, so socialInit must
 * run before socialLogin. Background login reposts one runnable on the main handler, with a
 * growing delay between retries.
 */
package com.dorribex.android.noui.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.dsstate.v2.DsStateV2API;
import com.dsstate.v2.vo.RequestVo;
import com.dorribex.android.noui.bean.Account;
import com.dorribex.android.noui.bean.LedouAccounts;
import com.dorribex.android.noui.bean.ListenerInfo;
import com.dorribex.android.noui.bean.Player;
import com.dorribex.android.noui.bean.PlayerGroup;
import com.dorribex.android.noui.bean.PrivacyInfo;
import com.dorribex.android.noui.db.GuestAccountDB;
import com.dorribex.android.noui.db.UsersDB;
import com.s1.lib.config.SdkConfig;
import com.s1.lib.internal.BaseBean;
import com.s1.lib.internal.SdkContext;
import com.s1.lib.internal.LoginRequest;
import com.s1.lib.internal.LoginRequestFactory;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.RequestHelper;
import com.s1.lib.internal.ResourceLoader;
import com.s1.lib.internal.ResourceManager;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.interfaces.AdAnalysisPluginInterface;
import com.s1.lib.plugin.interfaces.PluginInterface;
import com.s1.lib.plugin.interfaces.UserLoginInterface;
import com.s1.lib.plugin.leisure.interfaces.OnLoginListener;
import com.s1.lib.util.CacheUtil;
import com.s1.lib.util.DeviceUtil;
import com.s1.lib.util.LogUtil;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 第三方登录，账号登录，注册插件
 */
public class UserLoginPlugin extends Plugin implements
	     UserLoginInterface {

    /**
     * Holds the fields register reads: username also becomes loginName, and username, password,
     * verifyCode and type are all passed to registerUser.
     */
    public static final class RegisterParams {
        public String type;

        public String username;

        public String password;

        // 注册信息验证码
        public String verifyCode;
    }

    /**
     * Target type of the get_player_grade request; getExtendValue("GRADE_ID") reads gradeId from
     * the grade field and returns null while grade is still unset.
     */
    class PlayerGrade {
        /** 等级图片的id */
        public int gradeId;

        /** 等级名称 */
        public String gradeName;
    }

    /**
     * Contract for a deferred login step: execute runs it, and STATE_FAILED is the only negative
     * state code.
     */
    public static interface LoginAction {
        /** 准备就绪 */
        public static final int STATE_READY = 1;

        /** 尚未就绪 */
        public static final int STATE_PENDING = 2;

        /** 失败状态 */
        public static final int STATE_FAILED = -1;

        public void execute();
    }

    /**
     * 自定义的 用户基本信息存储类
     */
    public static class User extends BaseBean {
        public String avatarUrl;

        public String userID;

        public String username;
    }

    /**
     * 登录回调接口 主要用于登录完成后回调，返回用户信息
     *
     */
    public static interface LoginCallback {
        /**
         * 请求成功
         * @param account
         *        返回用户信息实体类
         */
        public void onSuccess(Account account);

        /**
         * 请求失败
         * @param error
         *        返回请求错误的信息
         */
        public void onError(ServerError error);
    }

    /**
     * 登录模式
     */
    public static int MODE_DEFAULT = 0,
            MODE_BACKGROUND = 1,// 后台登录
            MODE_LEDOU = 2,// 乐逗登录
            MODE_REGISTER = 3,// 注册登录
            MODE_GUEST = 4,// 游客登录
            MODE_CHANNEL = 5;// 渠道登录

    static boolean initFlag;

    // 表示QQ sdk初始化是否成功,true:成功,false:失败
    public static boolean qqSdkInited=false;
    
    // 表示新浪sdk初始化是否成功,true:成功,false:失败
    public static boolean sinaSdkInited=false;
    
    public static boolean pluginLoaded = false;

    /**
     * Set to true only after socialInit's reflective init of the WeChat plugin class returns
     * without an exception; socialLogin case 1 checks it before calling that class.
     */
    public static boolean weixinSdkInited=false;

    /**
     * Zero-length array used only as the monitor for the double-checked creation in getInstance.
     */
    private static byte[] lock = new byte[0];

    /**
     * Plugin classes resolved by name at runtime: sina, qq and weixin are set in socialInit, msdk
     * in getQQWXUserInfo. Until then they are null, and the reflective calls on them throw
     * exceptions that their callers catch.
     */
    private static Class<?> msdkPluginClass = null;
    private static Class<?> sinaPluginClass = null;
    private static Class<?> qqPluginClass = null;
    private static Class<?> weixinPluginClass=null;
    
    
    /**
     * volatile so a thread that reads a non-null reference outside the lock also sees the fully
     * constructed object.
     */
    private static volatile UserLoginPlugin instance;
    private final String TAG = "UserLoginPlugin";

    /**
     * The instance is created lazily under lock. The constructor reads the context from
     * SdkContext, so SdkContext must already hold a context before the first call.
     */
    public static UserLoginPlugin getInstance() {
    	
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both saw null from each building one.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new UserLoginPlugin();
                }
            }
        }
        return instance;
    }

    /**
     * One runnable reused for every background attempt, so resetLogin's removeCallbacks can drop a
     * pending delayed retry before posting a fresh run.
     */
    private Runnable loginRunnable = new BackgroundLoginRunnable(this);

    /**
     * Filled in onInitialize, and post needs it. post dispatches on an action's index in this
     * list, so changing the order of the adds changes which case runs.
     */
    private ArrayList<String> supportedActions;

    
    // 主线程主handler
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    
    /** 屏幕密度 */
    protected float density;
    
    /** 额外信息 */
    String extraInfo = "";

    /** 资源管理 */
    ResourceManager resourceManager = null;
    /** 资源加载器 */
    ResourceLoader resourceLoader = null;
    /** 用户信息 */
    protected User user;

    
    /**
     * The handler argument is not used. The method logs a session event, makes sure the
     * connectivity receiver is registered, then restarts the retry cycle from its first attempt
     * through resetLogin.
     */
    public void backgroundLogin(PluginResultHandler handler) {
	onSessionStartEvent("casualGuestLogin");
        registNetworkReceiver();
        resetLogin();
    }

    /** 用户配置 */
    UserPreferences userHelper;

    /**
     * Current account, replaced in onAccountRetrieveSucceeded; lastAccount keeps the account it
     * replaced.
     */
    Account account;
    Account lastAccount;
    PrivacyInfo privacyInfo;
    PlayerGroup playerGroup;
    PlayerGrade grade;
    public final List<Dialog> dialogs = new ArrayList<Dialog>();

    private Method initMethod = null;

    /* 用户登录模式 */
    int loginType = 2;

    /* 乐逗用户名 */
    String loginName = null;

    /* 验证码 */
    String verifyCode;

    String gameUid;
    String gameId;

    /**
     * Result target for the token branch of the no-argument backgroundLogin.
     */
    LoginCallback loginCallback = new BackgroundLoginCallback(this);

    /**
     * Starts empty; sent with logout tracking and returned for the OPEN_ID key.
     */
    String openId = "";


    /**
     * -1 until a login path sets it: 1 background, 2 username and password, 3 register, 4 stored
     * token, 5 OAuth, 6 module plugin.
     */
    int loginSource = -1;

    int pendingState;

    /**
     * Player id of the current account, set in onAccountRetrieveSucceeded and written to
     * SdkContext as Userid by requestOpenId.
     */
    private String userId;

    /* 游客账号key */
    String guestAccountKey = "guest";

    /**
     * Holds the handler from the most recent guestLogin, socialLogin, requestUserInfo or
     * non-default post action; each such call overwrites it.
     */
    PluginResultHandler resultHandler = null;

    /**
     * Set to true once an account retrieval succeeds; nothing shown here sets it back.
     */
    boolean accountRetrieved;

    /**
     * networkReceiverRegistered keeps a repeated call from registering again. A receiver is
     * created whenever none is held, which includes after unregisterNetworkReceiver has nulled it.
     */
    private void registNetworkReceiver() {
        if (!networkReceiverRegistered) {
            networkReceiverRegistered = true;
            if (mNetworkReceiver == null) {
                mNetworkReceiver = new NetworkChangeReceiver(this);
            }
            // Uses the context taken from SdkContext in the constructor and listens for the
            // connectivity-change broadcast action.
            context.registerReceiver(mNetworkReceiver,
                    new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        }
    }

    final void unregisterNetworkReceiver() {
        try {
            // mNetworkReceiver and its flag are cleared only after a successful unregister.
            // Exceptions from unregisterReceiver are logged and swallowed.
            if (mNetworkReceiver != null && context != null) {
                context.unregisterReceiver(mNetworkReceiver);
                mNetworkReceiver = null;
                networkReceiverRegistered = false;
            } else {
                LogUtil.debug(TAG, "unregisterNetworkReceiver mNetworkReceiver:"
                        + mNetworkReceiver + ",mContext:" + context);
            }

        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * With retryCount back at 1, the first retry after this waits 60 seconds. removeCallbacks also
     * cancels a delayed retry queued by retryBgLogin, so only the new immediate run stays queued.
     */
    final void resetLogin() {
        retryCount = 1;
        Log.i(TAG, "reset login");
        removeCallbacks(loginRunnable);
        post(loginRunnable);
    }

    public void removeCallbacks(Runnable runnable) {
        this.mainHandler.removeCallbacks(runnable);
    }

    /**
     * Runs one background attempt. loginType 2 and loginSource 1 are set before the branch on
     * whether both the stored token and the stored secret exist.
     */
    final void backgroundLogin() {
        Log.i(TAG, "begins to login in background...");
        loginType = 2;
        loginSource = 1;
        String access_token = userHelper.getToken();
        String token_secret = userHelper.getSecret();

        if (access_token == null || token_secret == null) {
            // With no stored token or secret, a type 4 request is started, the same one
            // ledouGuestLogin uses. Otherwise the stored pair is placed in SdkContext and saved
            // before getAccountInfo is queued.
            LoginRequest l = LoginRequestFactory.create(context, 4);
            l.setCallback(new LoginStartCallback(this));
            l.start();

        } else {
            // 将token保存到内存里
            SdkContext conf = SdkContext.getInstance();
            conf.putValue("access_token", access_token);
            conf.putValue("token_secret", token_secret);
            // mark token ready
            conf.putValue("is_token_ready", true);
            conf.save();

            // Both needToDraw and guest are passed as true, and the result goes to loginCallback.
            getAccountInfo(loginCallback, true, true);
        }
    }

    final void retryBgLogin() {
        LogUtil.debug(TAG, "retryBgLogin");
        retryCount++;
        // The delay in seconds is 15·2^retryCount capped at 3600: retryCount 2 gives 60, 3 gives
        // 120, and 8 would give 3840, which becomes 3600.
        int delay = Math.min((int) Math.pow(2, retryCount) * 15, 3600);
        if (delay > 3600) {
            Log.i(TAG, "Login progress failed too many times, stop trying.");
        } else {
            LogUtil.warn(TAG, "background login times " + retryCount + " and delay "
                    + delay + " s");
            // Seconds are turned into milliseconds for the handler. The same loginRunnable is
            // reposted, so a later resetLogin can cancel it.
            postDelayed(loginRunnable, delay * 1000);
        }
    }

    public void postDelayed(Runnable runnable, long delay) {
        this.mainHandler.postDelayed(runnable, delay);
    }

    /**
     * Credential login with request kind 0. loginType 1 and loginName mark it as a named-account
     * login before the request starts.
     */
    public void ledouLoginAction(String username, String passwd) {
        LogUtil.verbose(TAG, "ledouLoginAction");
        loginType = 1;
        loginName = username;
        loginSource = 2;
        LoginRequest l = LoginRequestFactory.create(context, 0);
        l.addParam("login_name", username);
        l.addParam("login_password", passwd);

        // verifyCode holds whatever the latest post call read from its map, and is null when that
        // map had no verifycode entry. Only a non-empty code is added.
        if (verifyCode != null && !TextUtils.isEmpty(verifyCode))
            l.addParam("verifycode", verifyCode);
        l.setCallback(new LedouLoginCallback(this));
        l.start();
    }

    /**
     * Reuses a saved account's token pair. saveToken writes it to preferences and SdkContext
     * before the account-info request is queued; a null userInfo is only logged.
     */
    public void ledouLoginActionByToken(LedouAccounts userInfo) {
        LogUtil.verbose(TAG, "ledouLoginActionByToken");
        loginType = 2;
        loginSource = 4;
        if (userInfo != null) {
            String token = userInfo.token;
            String secret = userInfo.secret;
            saveToken(token, secret);// 将Token,secret存储到本地
            LogUtil.debug(TAG, "token=***, secret=***");
            getAccountInfo(new LedouTokenLoginCallback(this), true, true);
        } else {
            LogUtil.debug(TAG, "账号为空！");
        }
    }

    /**
     * OAuth login with request kind 15. post calls this only after getOAuthAccount returned a
     * non-null account.
     */
    public void ledouLoginActionByOAuth(LedouAccounts userInfo) {
        LogUtil.verbose(TAG, "ledouLoginActionByOAuth");
        loginType = 2;
        loginSource = 5;
        LoginRequest l = LoginRequestFactory.create(context, 15);
        l.addParam("app_key", userInfo.appkey);
        l.addParam("access_token", userInfo.token);
        l.addParam("open_id", userInfo.openid);
        if (verifyCode != null && !TextUtils.isEmpty(verifyCode))
            l.addParam("verifycode", verifyCode);
        l.setCallback(new LedouOAuthLoginCallback(this));
        l.start();
    }

    /**
     * Parses player.id as an integer. A non-numeric id throws NumberFormatException, which the
     * empty catch discards, so no event is sent. isReigister chooses between the register event
     * and the session-start event.
     */
    protected void setTrackEvent(Account account, boolean isReigister) {
        try {
            Integer playerId = Integer.valueOf(account.player.id);
            if (!isReigister) {
                invoke("com.dsstate.track.DsStateAPI", "onSessionStartEvent", new Class<?>[] { Integer.class }, new Object[]{ playerId });
            } else {
                invoke("com.dsstate.track.DsStateAPI", "onRegisterEvent", new Class<?>[] { Integer.class }, new Object[]{ playerId });
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sends no parameters and no target class; the reply goes to AccountTypeCallback.
     */
    private void requestPaymentGroup() {
        RequestHelper.request("GET", "get_player_payment_group", null, 257, null, new AccountTypeCallback(this));
    }

    /**
     * loginType 1, loginSource 3 and loginName are set before the registration is handed to the
     * executor, so they are already in place when RegisterCallback runs.
     */
    public void register(RegisterParams params, PluginResultHandler handler) {
        loginType = 1;
        loginName = params.username;
        loginSource = 3;
        registerUser(params.username, params.password, params.verifyCode, params.type, true, new RegisterCallback(this, handler));
    }

    /**
     * The phone parameter carries the username from register; the work runs in RegisterContext on
     * RequestHelper's executor.
     */
    private void registerUser(String phone, String password, String code,
            String type, boolean isLogin, RequestCallback callback) {
        RequestHelper.getExecutor().execute(new RegisterContext(this, type, phone, code, password, callback));
    }

    /**
     * Success handler for account retrieval. It reports action 1102 by reflection, posts
     * AccountRetrievedNotifier to the main thread and marks the session authorized in SdkContext,
     * then swaps in the new account.
     */
    public void onAccountRetrieveSucceeded(Account account) {
        
        invoke("com.dsstate.track.DsStateAPI", "onActionReportEvent",new Class<?>[]{Integer.class},new Object[]{1102});
        post(new AccountRetrievedNotifier(this));
        accountRetrieved = true;
        SdkContext.getInstance().putValue("IsAuthorized", true);
        Player player = account.player;
        if (this.account != null) {
            // When the new account's player id differs from the current one's, ignoring case, a
            // logout is logged for the current account. Then the current account shifts into
            // lastAccount and the new one replaces it.
            // 检测是否发生了账号变更
            if (!account.player.id
                    .equalsIgnoreCase(this.account.player.id)) {
                dlogLogoutTrack(this.account.player.id, openId,
                        this.account.game.id);
            }
            lastAccount = this.account;
        }
        this.account = account;
        userId = player.id;
        gameId = account.game.id;
        // When game uids are not skipped, the follow-up steps are left to GameUidPluginCallback.
        // Otherwise they run here in this order, with requestOpenId last.
        if (!SdkConfig.skipGameUid()){
		checkGameUid(userId , new GameUidPluginCallback(this, account));
        } else {
            requestPaymentGroup();
            analysisStartApp();
            getPrivacy(player);
            getPlayerGrade();
            requestOpenId(account);
        }
    }

    /**
     * Writes the ids and nickname to SdkContext and saves them before the user record and the
     * open-id request, so both read values that are already current.
     */
    final void requestOpenId(Account account) {
    	SdkContext.getInstance().putValue("Userid", userId);
    	SdkContext.getInstance().putValue("GameUid", gameUid);
    	SdkContext.getInstance().putValue("Gameid", account.game.id);
    	SdkContext.getInstance().putValue("Username", account.player.nickname);
    	SdkContext.getInstance().save();
        LogUtil.debug(TAG, "onAccountRetrieveSucceeded userId:" + userId +
        		",gameUid:" + gameUid);
        // A player with a phone number is stored under that number twice. One without a phone is
        // stored under the nickname, with an empty string in the second field.
        if (!TextUtils.isEmpty(account.player.phone)) {
        	userHelper.saveUser(account.player.phone,
        			account.player.phone, userId, gameUid);
        }else {
        	userHelper.saveUser(
					account.player.nickname, "", userId, gameUid);
					}
        OpenIdRequester.request(account.player.id , extraInfo,new LoginOpenIdCallback(this, account));
    }

    /**
     * Does nothing unless the tracking class can be loaded. It replaces the cached user and game
     * ids, then reports a player login, adding the user property only when SdkContext holds one.
     */
    final void dlogLoginTrack(String userId, String openId, String gameId) {
        if (dlogIsEnable()) {
            LogUtil.debug(TAG,
                    "onPlayerLoginTack playerId:" + userId + " gameId:"
                            + gameId
                            + "GameUid:"
                            + (String) SdkContext
                            .getInstance().getValue("GameUid")
                            + "userProperty:"
                            + (String) SdkContext.getInstance()
                            .getValue("userProperty"));

            CacheUtil.remove("skynet_sdk_user_id_cache");
            CacheUtil.put("skynet_sdk_user_id_cache", userId);
            
            CacheUtil.remove("skynet_sdk_game_id_cache");
            CacheUtil.put("skynet_sdk_game_id_cache", gameId);

            String userPropertyId = (String) SdkContext.getInstance().getValue(
                    "userProperty");
            RequestVo mRequestVo = new RequestVo();
            mRequestVo.setvUsersid(userId);
            mRequestVo.setvGameId(gameId);
            
            if (!SdkConfig.skipGameUid()){
                DsStateV2API.setGameUid((String) SdkContext.getInstance().getValue("GameUid"));
            }

            if (userPropertyId != null) {
                mRequestVo.setUserProperty(userPropertyId);
            }
            DsStateV2API.PlayerLogin(mRequestVo);

        }

    }

    /**
     * Like the login report but includes openId and no user property; it runs only when the
     * tracked player id changes.
     */
    private void dlogLogoutTrack(String userId, String openId, String gameId) {
        if (dlogIsEnable()) {
            RequestVo mRequestVo = new RequestVo();
            mRequestVo.setvUsersid(userId);
            mRequestVo.setvGameId(gameId);
            mRequestVo.setvOpenId(openId);
            if (!SdkConfig.skipGameUid()){
                 DsStateV2API.setGameUid((String) SdkContext.getInstance().getValue("GameUid"));
                }
            DsStateV2API.PlayerLogout(mRequestVo);
        }

    }

    final void dlogRegisterTrack(String userId, String openId, String gameId) {
        if (dlogIsEnable()) {
            RequestVo mRequestVo = new RequestVo();
            mRequestVo.setvUsersid(userId);
            mRequestVo.setvGameId(gameId);
            mRequestVo.setvOpenId(openId);
            if (!SdkConfig.skipGameUid()){
                DsStateV2API.setGameUid((String) SdkContext.getInstance().getValue("GameUid"));
            }
            DsStateV2API.PlayerRegister(mRequestVo);
        }
    }

    /**
     * Sends eventId as the third argument of the dlog plugin's CustomEvent, after two fixed
     * strings.
     */
    private void dlogCustomTrack(String eventId) {
        if (dlogIsEnable()) {
            PluginManager.getInstance(null).getPlugin("dlog")
                    .invoke("CustomEvent",
                            new Class[] { String.class, String.class,
                                    String.class },
                            new Object[] { "event_id_custom", "url_suffix",
                                    eventId });

        }

    }

    /**
     * Loads the class without initializing it. Catching Throwable also covers linkage errors such
     * as NoClassDefFoundError. The lookup is repeated on every call.
     */
    private static boolean dlogIsEnable() {
        boolean isEnable = false;

        try {
            Class.forName("com.dsstate.v2.DsStateV2API", false,
                    UserLoginPlugin.class.getClassLoader());
            isEnable = true;
        } catch (Throwable e) {
            LogUtil.warn("SkynetDlog", "dlog jar is no found!");
        }

        return isEnable;
    }

    /**
     * POST with flags 4353, the value RequestManager uses for non-GET methods; the reply is parsed
     * into PrivacyInfo.
     */
    private void getPrivacy(Player player) {
        RequestHelper.request("POST", "accounts/getPrivacy", null, 4353, PrivacyInfo.class, new PrivacyCallback(this, player));
    }

    private void getPlayerGrade() {
        RequestHelper.request("GET", "game/v2/get_player_grade", null, 257, PlayerGrade.class, new PlayerGradeCallback(this));
    }

    /**
     * Any failure is swallowed: a missing analysis plugin leaves api null and the call throws
     * NullPointerException, and an unknown package throws NameNotFoundException.
     */
    private void analysisStartApp() {
        try {
            AdAnalysisPluginInterface api = (AdAnalysisPluginInterface) PluginManager.getInstance(
                    null)
                    .getPlugin("analysis");

            Context context = SdkContext.getInstance().getContext();
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            String versionName = packageInfo.versionName;
            api.analysisStartApp(context, versionName);
        } catch (Exception e) {
            // 避免抛异常
        }
    }
    
    /**
     * Without a stored token pair, the error with code -1 goes to handler when it is non-null and
     * no request is made. Otherwise it follows backgroundLogin's token branch, but with the
     * caller's handler and without changing loginSource.
     */
    public void loginDirectly(LoginCallback handler, int mode) {

        LogUtil.verbose(TAG, "loginDirectly");

        loginType = 2;

        String access_token = userHelper.getToken();
        String token_secret = userHelper.getSecret();

        if (access_token == null || token_secret == null) {
            ServerError error = new ServerError();
            error.err_code = -1;
            error.err_detail = getString("unmatched_username_pwd");
            if (handler != null) {
                handler.onError(error);
            }
        } else {
            // 将token保存到内存里
            SdkContext conf = SdkContext.getInstance();
            conf.putValue("access_token", access_token);
            conf.putValue("token_secret", token_secret);
            // mark token ready
            conf.putValue("is_token_ready", true);
            conf.save();

            LogUtil.debug(TAG, "token=***, secret=***");
            getAccountInfo(handler, true, true);
        }
    }

    @Override
    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public ResourceLoader getResourceLoader() {
        return resourceLoader;
    }

    public UserPreferences getUserHelper() {
        return userHelper;
    }

    public float getDensity() {
        return density;
    }

    /**
     * Queues AccountInfoTask on RequestHelper's executor; handler receives the result from that
     * task, not from this call.
     */
    public void getAccountInfo(final LoginCallback handler,
            boolean needToDraw, boolean guest) {
        RequestHelper.getExecutor().execute(new AccountInfoTask(this, needToDraw, guest, handler));
    }

    /**
     * Persists the pair in preferences and mirrors it into SdkContext with is_token_ready set, so
     * the stored and in-memory tokens match.
     */
    public void saveToken(String token, String secret) {
        userHelper.saveToken(token, secret);

        // 将token保存到内存里
        SdkContext conf = SdkContext.getInstance();
        conf.putValue("access_token", token);
        conf.putValue("token_secret", secret);
        // mark token ready
        conf.putValue("is_token_ready", true);
        conf.save();
    }

    /**
     * Returns null whenever no activity reference is held or the activity has been collected.
     */
    public Activity getActivity() {
        return this.activityRef == null ? null : this.activityRef.get();
    }

    public Account getAccount() {
        return this.account;
    }

    /**
     * Delegates to resourceManager, which onInitialize creates. A call before that throws
     * NullPointerException, and loginDirectly's error path calls this method.
     */
    @Override
    public String getString(String name) {
        return this.resourceManager.getString(name);
    }

    @Override
    public Drawable getDrawable(String name) {
        return this.resourceManager.getDrawable(name);
    }

    public int getColor(String name) {
        return this.resourceManager.getColor(name);
    }

    /**
     * Queues the action on the main looper through mainHandler.
     */
    @Override
    public void post(Runnable action) {
        this.mainHandler.post(action);
    }

    public PrivacyInfo getPrivacyInfo() {
        return privacyInfo;
    }

    public PlayerGroup getPlayerGroup() {
        return playerGroup;
    }

    public String getExtraInfo() {
        return this.extraInfo;
    }
    
    
    /**
     * Creates a new guest account with request kind 4. backgroundLogin uses the same kind when it
     * has no tokens, but the completion callback here differs.
     */
    final void ledouGuestLogin() {
        LogUtil.debug(TAG, "ledouGuestLogin()");

        loginType = 2;
        LoginRequest l = LoginRequestFactory.create(context, 4);
        l.setCallback(new LedouGuestLoginCallback(this));
        l.start();
    }

    public void getGuestAccountInfo(final LoginCallback handler,
            boolean needToDraw, boolean guest) {
        RequestHelper.getExecutor().execute(
                new GuestAccountInfoTask(this, needToDraw, guest, handler));
    }

    /**
     * A null handler throws. With a guest account stored under guestAccountKey, its token pair is
     * saved as current and guest account info is fetched; otherwise a new guest login starts.
     */
    @Override
    public void guestLogin(final PluginResultHandler handler) {
        LogUtil.debug(TAG, "guestLogin");
        if (null == handler) {
            LogUtil.warn(TAG, "bindLedouAcount->PluginResultHandler is null!");
            throw new RuntimeException("PluginResultHandler is null !");
        }
        resultHandler = handler;
        Map<String, String> map = GuestAccountDB.getInstance(context).getAccount(
                guestAccountKey);
        // 判断游客账号是否存在，不存在则创建
        if (map != null) {
            String token = map.get("token");
            String secret = map.get("secret");
            saveToken(token, secret);
            // Here guest is passed as false, while every getAccountInfo call in this class passes
            // true.
            getGuestAccountInfo(new AccountLoginHandler(this), true,
                    false);
        } else {
            ledouGuestLogin();
        }
    }

    @Override
    protected void onInitialize(Context context) {
    	
        // Loads the string resources before anything can call getString, getDrawable or getColor.
        this.resourceManager = new ResourceManager(context);
        this.resourceManager.addResource("dorribex/noui", "string", new String[]{"values.xml"});
        this.resourceManager.load();

        // The order of the adds sets the case numbers in post: login 0, register 1, getCode 2,
        // realnameauth 3, bindphone 4, loginbyphone 5, binduserinfo 6.
        supportedActions = new ArrayList<String>();
        supportedActions.add("login");
        supportedActions.add("register");
        supportedActions.add("getCode");
        supportedActions.add("realnameauth");
        supportedActions.add("bindphone");
        supportedActions.add("loginbyphone");
        supportedActions.add("binduserinfo");
    }

    /**
     * 通知所有实现OnLoginListener接口的插件
     */
    final void invokeOnLoginListener() {
        for (final PluginInterface plugin : PluginManager.getInstance(null).getPlugins(OnLoginListener.class)) {
            if (plugin instanceof OnLoginListener) {

                post(new LoginListenerNotifier(this, plugin));
            }
        }
    }

    private static Object invokePluginMethod(String pluginName, String methodName, Class<?>[] parameterTypes, Object[] parameters) {
    	return PluginManager.getInstance(null).getPlugin(pluginName).invoke(methodName,
                parameterTypes, parameters);
    }
    
    /**
     * Forwards to RequestManager as a GET with no action-specific handling.
     */
    @Override
    public void get(String action, HashMap<String, Object> paramsMap, PluginResultHandler handler) {
        RequestManager("GET", action, paramsMap, handler);
    }

    /**
     * paramsMap must be non-null because it is read before the switch, and onInitialize must have
     * run. Actions not in the list fall through to RequestManager as POST. verifyCode is
     * overwritten on every call, even with null.
     */
    @Override
    public void post(String action, HashMap<String, Object> paramsMap, PluginResultHandler handler) {
    	LogUtil.debug(TAG, "action=" + action);
        verifyCode = (String)paramsMap.get("verifycode");
        // 先截取action的动作  再执行相应的逻辑
        switch (supportedActions.indexOf(action)) {
        // ================================== login begin ===============================

        case 0: {// login
            if (null == handler) {
                throw new RuntimeException("PluginResultHandler is null !");
            }
            resultHandler = handler;
            String username, password;
            int type;
            username = (String) paramsMap.get("username");
            password = (String) paramsMap.get("password");
            try {
                // type must be an Integer. A missing entry fails on unboxing and a String fails
                // the cast; both are reported as a params error.
                type = (Integer) paramsMap.get("type");
            } catch (Exception e) {
                handler.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR, "params error!"));
                e.printStackTrace();
                break;
            }

            // The value selects the path: 4 guest, 2 username and password, 1 background, 5
            // channel token, 3 saved account. Anything else is reported as an error.
            switch (type) {
                // 游客登录
                case 4:
                    this.guestLogin(handler);
                    break;
                // 通行证登录
                case 2:
                    this.ledouLoginAction(username, password);
                    break;
                // 后台登录
                case 1:
                    this.backgroundLogin(handler);
                    break;
                // 渠道登录获取token
                case 5:
                    this.channelLogin(paramsMap, handler);
                    break;
                // Looks up a saved token account by username first, then an OAuth account; only
                // when both are absent is an error reported.
                case 3:
                    if (null == username) {
                        handler.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR));
                        break;
                    }
                    LedouAccounts userAccounts = UsersDB
                            .getInstance()
                            .getAccount(context, username);
                    if (userAccounts == null) {
                        LedouAccounts userInfo = UsersDB
                                .getInstance()
                                .getOAuthAccount(username);
                        if (userInfo == null) {
                            handler.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR));
                            break;
                        } else {
                            ledouLoginActionByOAuth(userInfo);
                        }
                    } else {
                        ledouLoginActionByToken(userAccounts);
                    }

                    break;
                default:
                    handler.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR));
            }
            break;
        }
        // ================================== login end ===============================

        case 1: { // register
            if (null == handler) {
                throw new RuntimeException("PluginResultHandler is null !");
            }
            resultHandler = handler;
            RegisterParams params = new RegisterParams();
            params.username = (String) paramsMap.get("username");
            // Registration reads the verify_code key, not the verifycode key that set the
            // verifyCode field at the top of post.
            params.verifyCode = (String) paramsMap.get("verify_code");
            params.password = (String) paramsMap.get("password");
            params.type = (String) paramsMap.get("type");
            this.register(params, handler);
            break;
        }
        // ================================== getCode begin ===============================
        case 2: { // getCode
            if (null == handler) {
                throw new RuntimeException("PluginResultHandler is null !");
            }
            resultHandler = handler;
            LogUtil.verbose(TAG, "getCode");
            getCode(paramsMap, handler);
            break;
        }
        // ================================== getCode end ===============================
        case 3: { // realnameauth
            if (null == handler) {
                throw new RuntimeException("PluginResultHandler is null !");
            }
            resultHandler = handler;
            LogUtil.verbose(TAG, "realnameauth");
            realnameauth(paramsMap, handler);
            break;
        }
        case 4: { // bindingPhone
            if (null == handler) {
                throw new RuntimeException("PluginResultHandler is null !");
            }
            resultHandler = handler;
            LogUtil.verbose(TAG, "bindingPhone");
            bindingPhone(paramsMap, handler);
            break;
        }
        case 5: { // loginByPhone
            if (null == handler) {
                throw new RuntimeException("PluginResultHandler is null !");
            }
            resultHandler = handler;
            LogUtil.verbose(TAG, "loginByPhone");
            loginByPhone(paramsMap, handler);
            break;
        }
        case 6: { // binduserinfo
            if (null == handler) {
                throw new RuntimeException("PluginResultHandler is null !");
            }
            resultHandler = handler;
            LogUtil.verbose(TAG, "binduserinfo");
            bindingUserInfo(paramsMap, handler);
            break;
        }

        default: {
            RequestManager("POST", action, paramsMap, handler);
        }
        }
    }
    
    

    /**
     * The map's loginUrl value is used as the request path, and the whole map, including loginUrl,
     * is sent as the parameters.
     */
    @Override
    public void channelLogin(HashMap<String, Object> paramsMap,
            PluginResultHandler handler) {
        LogUtil.debug(TAG, "channelLogin:" + (String) paramsMap.get("loginUrl"));
        RequestHelper
                .request("GET", (String) paramsMap.get("loginUrl"), paramsMap, 257, null,
                        new TokenLoginCallback(this, paramsMap, handler));
    }

    /**
     * A type of login or bindPhone picks a tracking event; any other type still sends the code
     * request, just without an event.
     */
    private void getCode(HashMap<String, Object> paramsMap,
            PluginResultHandler handler) {
        if ("login".equals(paramsMap.get("type"))) {
            onSessionStartEvent("casualGetLoginCode");
        } else if ("bindPhone".equals(paramsMap.get("type"))) {
            onSessionStartEvent("casualGetBindCode");
        }
        LogUtil.verbose(TAG, "getCode = " + paramsMap);
        RequestHelper.requestText("GET", "accounts/getCode", paramsMap, 257,
                new PluginResultForwarder(this, handler));
    }

    /**
     * Tracks the event, then posts the map as text; the reply goes to AuthStatusCallback with the
     * caller's handler.
     */
    private void realnameauth(HashMap<String, Object> paramsMap,
	    PluginResultHandler handler) {

	LogUtil.verbose(TAG, "realnameauth = " + paramsMap);
	onSessionStartEvent("casualReadName");
	RequestHelper.requestText("POST", "account/real_name_auth", paramsMap, 257,
		new AuthStatusCallback(this, handler));

    }

    private void bindingPhone(HashMap<String, Object> paramsMap,
            PluginResultHandler handler) {
        LogUtil.verbose(TAG, "bindingPhone" + paramsMap);
        onSessionStartEvent("casualBindPhone");
        RequestHelper
                .requestText("POST", "account/binding", paramsMap, 257,
                        new PhoneBindCallback(this, handler, paramsMap));
    }

    /**
     * Request kind 16 with phone and code taken from the map. Completion goes to
     * LoginByPhoneCallback rather than to the handler argument, which post has already stored in
     * resultHandler.
     */
    private void loginByPhone(HashMap<String, Object> paramsMap,
            PluginResultHandler handler) {
        onSessionStartEvent("casualLoginByPhone");
        loginType = 2;
        LoginRequest l = LoginRequestFactory.create(context, 16);
        String phone = (String) paramsMap.get("phone");
        String code = (String) paramsMap.get("code");
        l.addParam("phone", phone);
        l.addParam("code", code);
        l.setCallback(new LoginByPhoneCallback(this));
        l.start();
    }

    /**
     * A bind_type of qq or weixin picks a tracking event; the profile update is sent for every
     * bind_type.
     */
    private void bindingUserInfo(HashMap<String, Object> paramsMap,
            PluginResultHandler handler) {
        LogUtil.verbose(TAG, "bindingUserInfo" + paramsMap);
        if ("qq".equals(paramsMap.get("bind_type"))) {
	    onSessionStartEvent("casualQQBindInfo");
	} else if ("weixin".equals(paramsMap.get("bind_type"))) {
	    onSessionStartEvent("casualWechatBindInfo");
	}
	RequestHelper.requestText("POST", "account/update_profile", paramsMap, 257,
		new BindTypeCallback(this, handler, paramsMap));
    }

    /** noui_form 属性决定使用哪种回调方式 */
    public void RequestManager(String method, String action,
            HashMap<String, Object> paramsMap, PluginResultHandler handler) {
        // Adds channel and device identifiers to the caller's own map, so the caller sees these
        // entries afterwards. The udid value is sent under both udid and device_identifier.
        paramsMap.put("channel_id", SdkContext.getInstance().getChannelId());
        paramsMap.put("udid", DeviceUtil.getUdid(context));
        paramsMap.put("nudid", DeviceUtil.getNudid(context));
        paramsMap.put("device_identifier", DeviceUtil.getUdid(context));
        paramsMap.put("sign_version", 0);
        // GET uses 257 and other methods use 4353, except that any action containing
        // /v1/bbs/plugin uses 257 whatever the method.
        int flags = "GET".equals(method) ? 257 : 4353;
        if (action.contains("/v1/bbs/plugin")) {
            flags = 257;
        }

        // For account binding, open_id and platform come from SdkContext and overwrite any
        // values the caller supplied.
        if ("accounts/accountBind".equals(action)) {
            // For account binding, open_id and platform come from SdkContext and replace any
            // values the caller supplied.
            String open_id = (String) SdkContext.getInstance().getValue("open_id");

            String platform = (String) SdkContext.getInstance().getValue("platform");

            LogUtil.debug(TAG, "accounts/accountBind platform:" + platform
                    + ",open_id:" + open_id);

            paramsMap.put("open_id", open_id);
            paramsMap.put("platform", platform);
        }
		// Only a noui_form entry equal to the string noui_form selects the text request. Anything
		// else, including no entry, goes through request with no target class.
		if (paramsMap.get("noui_form") != null
				&& paramsMap.get("noui_form").equals("noui_form")) {
			RequestHelper.requestText(method, action, paramsMap, flags, new TextResultCallback(this, handler));
		} else {
			RequestHelper.request(method, action, paramsMap, flags, null, new TextResultFallbackCallback(this, handler));
		}
    }


    /**
     * Parses each element of the stored array into LedouAccounts and returns their usernames in
     * the same order. It returns null, not an empty list, when nothing is stored or the array is
     * empty.
     */
    @Override
    public ArrayList<String> getAccountList() {
        UsersDB usersDB = UsersDB
                .getInstance();
        List<LedouAccounts> accountList = new ArrayList<LedouAccounts>();
        JSONArray arr;

        arr = usersDB.getAccountArray();

        if (arr != null) {
            Gson json = new Gson();
            for (int i = 0; i < arr.length(); i++) {
                accountList.add(json.fromJson(
                        arr.optString(i),
                        LedouAccounts.class));
            }
        }
        ArrayList<String> accountArrayList;
        if (!accountList.isEmpty()) {
            accountArrayList = new ArrayList<String>();
            for (LedouAccounts account : accountList) {
                accountArrayList.add(account.username);
            }
        } else {
            accountArrayList = null;
        }
        return accountArrayList;
    }

    @Override
    public void socialLogin(Activity activity, int accountType,
            HashMap<String, Object> paramsMap, final PluginResultHandler handler) {
        // accountType 0 is QQ, 1 WeChat and 2 Sina; any other value does nothing, and the handler
        // is not called. Each call makes a new plugin instance. Reflection failures are only
        // logged, so the handler gets no result from this method in that case.
        resultHandler = handler;
        SocialLoginResultHandler socialHandler = new SocialLoginResultHandler(this);
        Method method;
        switch (accountType) {
            case 0: // qq登录
                if (qqSdkInited) {
                    SdkContext.getInstance().putValue("LoginType", "qqlogin");
                    try {
                        method = qqPluginClass.getDeclaredMethod("login", Activity.class, String.class, PluginResultHandler.class);
                        method.invoke(qqPluginClass.newInstance(), activity, "", socialHandler);
                    } catch (Exception e) {
                        LogUtil.warn(TAG, "调用QQ openSDK登录失败" + e);
                    }
                } else {
                    resultHandler.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR,
                            getString("sdkinit_fail")));
                    LogUtil.warn(TAG, "qq openSDK未初始化或初始化失敗");
                }
                break;
            case 1: // 微信登录
                if (weixinSdkInited) {
                    SdkContext.getInstance().putValue("LoginType", "wechatlogin");
                    try {
                        method = weixinPluginClass.getDeclaredMethod("login",
                                new Class[]{Activity.class, String.class, PluginResultHandler.class });
                        method.invoke(weixinPluginClass.newInstance(), activity, "", socialHandler);
                    } catch (Exception e) {
                        LogUtil.warn(TAG, "调用微信 libammSDK登录失败" + e);
                    }
                } else {
                    resultHandler.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR,
                            getString("sdkinit_fail")));
                    LogUtil.warn(TAG, "微信 libammSDK未初始化或初始化失敗");

                }
                break;
            case 2: // 新浪登录
                if (sinaSdkInited) {
                    try {

                        method = sinaPluginClass.getDeclaredMethod("showLoginView", new Class[]{Activity.class, PluginResultHandler.class });
                        method.invoke(sinaPluginClass.newInstance(), activity, socialHandler);
                    } catch (Exception e) {
                        LogUtil.warn(TAG, "调用Sina登录失败" + e);
                    }
                } else {
                    resultHandler.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR,
                            getString("sdkinit_fail")));
                    LogUtil.warn(TAG, "新浪插件未初始化或初始化失敗");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Takes a token pair from a module plugin, saves it as current and fetches account info with
     * loginSource 6.
     */
    public void onModulePluginSuccessAction(String token, String secret,
            int accountType) {
        loginType = 2;
        loginSource = 6;
        saveToken(token, secret);
        getAccountInfo(new ModuleLoginCallback(this), true, true);
    }

    /**
     * 第三方登录初始化
     */
    @Override
    public void socialInit(Activity activity, HashMap<String, Object> config) {
    	
		// Each of the three plugins is tried on its own, so one missing class does not stop the
		// others. A flag is set only after its init returns, and nothing here sets it back to
		// false.
		Method method;
		try {
			qqPluginClass = Class.forName("com.dorribex.tencent.qq.TencentUserPlugin");
			method = qqPluginClass.getMethod("init", Activity.class, Map.class);
			method.invoke(qqPluginClass.newInstance(), activity, config);
			qqSdkInited = true;
		} catch (Exception e) {
			LogUtil.warn("QQ openSDK 初始化:", "第三方登录插件初始化异常,异常信息：" + e);
		}

        // 微信初始化
        try {
            weixinPluginClass = Class
					.forName("com.skynet.android.weixin.WeixinPlugin");
			method = weixinPluginClass.getMethod("init", Activity.class, Map.class);
			method.invoke(weixinPluginClass.newInstance(), activity, config);
			weixinSdkInited = true;
        } catch (Exception e) {
            LogUtil.warn("微信 libammSDK 初始化:", "第三方登录插件初始化异常,异常信息：" + e);
        }

		// 新浪sdk 初始化
		try {
			sinaPluginClass = Class
					.forName("com.sina.idreamsky.plugin.SDKPluginSina");
			method = sinaPluginClass.getMethod("init", Activity.class, Map.class);
			method.invoke(sinaPluginClass.newInstance(), activity, config);
			sinaSdkInited = true;
		} catch (Exception e) {
			LogUtil.warn("Sina第三方登录初始化:", "第三方登录插件初始化异常,异常信息：" + e);
		}
    }

    /**
     * 从腾讯获取QQ,微信用户信息
     * 
     * @param handler
     */
    @Override
    @Deprecated
    public void getQQWXUserInfo(final PluginResultHandler handler) {
        // Loads the class on every call and keeps it in msdkPluginClass, which socialLogout also
        // uses. Errors are logged and the handler is not called.
        try {
            msdkPluginClass = Class
                    .forName("com.yyb.idreamsky.plugin.SdkPluginMSDK");
            Method method = msdkPluginClass.getMethod("queryMyInfo",
                    new Class<?>[] { PluginResultHandler.class });
            method.invoke(msdkPluginClass.newInstance(),
                    new Object[] { handler });
        } catch (Exception e) {
            LogUtil.warn(TAG, "获取用户登录信息失败：" + e);
        }
    }
    
    
 


    /**
     * 自定义请求登录
     */
    public void requestOauth(final String method, final String url,
            HashMap<String, ?> paramsMap,
            final RequestCallback handler) {
        // Runs OauthRequestTask on RequestHelper's executor with the caller's method, url, params
        // and callback.
        RequestHelper.getExecutor().execute(
                new OauthRequestTask(this, method, url, paramsMap, handler));
    }

    /**
     * 
     * 生命周期函数start
     */
    @Override
    public void onCreate(Activity activity) {
        // Forwards to a new instance of the Sina class. Before socialInit sets sinaPluginClass,
        // the resulting NullPointerException is caught and printed.
        Method method;
        try {
            method = sinaPluginClass.getMethod("onCreate",
                    new Class<?>[]{Activity.class });
            method.invoke(sinaPluginClass.newInstance(), new Object[]{activity });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onRestart(Context context) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the result to a new instance of the QQ class, boxing the two codes to match the
        // int parameters found by getMethod.
        Method method;
        try {
            method = qqPluginClass.getMethod("onActivityResult",
                    new Class<?>[]{int.class, int.class, Intent.class });
            method.invoke(qqPluginClass.newInstance(), new Object[]{Integer.valueOf(requestCode),
                            Integer.valueOf(resultCode), data });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onNewIntent(Intent intent) {
        Method method;
        try {
            // Forwards the intent to a new instance of the Sina class; exceptions are printed.
            method = sinaPluginClass.getMethod("onNewIntent", new Class<?>[]{Intent.class });
            method.invoke(sinaPluginClass.newInstance(), new Object[]{intent });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // *****************************************************************************
    /**
     * 第三方登录统一登出接口
     * 
     */
    @Override
    @Deprecated
    public void socialLogout(Context context,
            final PluginResultHandler handler) {

        // Relies on getQQWXUserInfo having set msdkPluginClass; before that, the call fails and
        // the exception is printed.
        try {
            Method method = msdkPluginClass.getMethod("logout", new Class<?>[] { Context.class,
                            PluginResultHandler.class });
            method.invoke(msdkPluginClass.newInstance(), new Object[] { context, handler });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 获取验证码
     */
    @Override
    public void getVerifyCode(PluginResultHandler handler) {
        // Runs VerifyCodeTask on RequestHelper's executor; the result reaches handler from that
        // task.
        RequestHelper.getExecutor().execute(new VerifyCodeTask(this, handler));
    }

    @Override
    public void ledouNoUiAccountLogout(PluginResultHandler handler) {
        // Runs AccountLogoutTask on RequestHelper's executor with the caller's handler.
        RequestHelper.getExecutor().execute(new AccountLogoutTask(this, handler));
    }

    @Override
    public void onDestroy(Activity activity) {

    }

    /**
     * 生命周期函数end
     */

    @Override
    public void requestUserInfo(final String access_token,
            final String token_secret, final PluginResultHandler handler) {
        // 将token保存到内存里
        SdkContext conf = SdkContext.getInstance();
        // The token becomes the active one in SdkContext before the account info request is
        // queued.
        conf.putValue("access_token", access_token);
        conf.putValue("token_secret", token_secret);
        // mark token ready
        conf.putValue("is_token_ready", true);
        conf.save();

        this.resultHandler = handler;

        // Makes the passed token the active one without saving it to preferences, unlike
        // saveToken; the result goes to UserInfoRequestCallback.
        getAccountInfo(new UserInfoRequestCallback(this), true, true);
    }

    @Override
    public Object getExtendValue(String key) {
        // A null or empty key returns null, and so does an unknown key. A key that reads account
        // or grade before either is set throws NullPointerException, which is swallowed, so null
        // is returned.
        if (TextUtils.isEmpty(key)) {
            return null;
        } else {
            Object value = null;
            try {
                if (key.equals("GID")) {
                    value = getAccount().game.id;
                } else if (key.equals("PID")) {
                    value = getAccount().player.id;
                } else if (key.equals("GAME_UID")) {
                    value = SdkContext.getInstance().getValue("GameUid");
                } else if (key.equals("NICK_NAME")) {
                    value = getAccount().player.nickname;
                } else if (key.equals("PLAYER_PAYMENT_GROUP")) {
                    value = getAccount().paymentGroup;
                } else if (key.equals("LAST_LOGIN_NICK_NAME")) {
                    value = userHelper.getLastUserName();
                } else if (key.equals("LAST_LOGIN_USER_ID")) {
                    value = userHelper.getLastUid();
                } else if (key.equals("GRADE_ID")) {
                    value = grade.gradeId;
                } else if (key.equals("PLAYER_PHONE_NUMBER")) {
                    value = userHelper.getPlayerPhone();
                } else if (key.equals("OPEN_ID")) {
                    value = openId;
                }
            } catch (Exception e) {
            }
            return value;
        }
    }

    @Override
    public void checkGameUid(String userId, PluginResultHandler handler) {
        // Runs CheckUidTask on RequestHelper's executor with the user id and handler.
        RequestHelper.getExecutor().execute(new CheckUidTask(this, userId, handler));
    }

    /**
     * Static methods are invoked with no instance; instance methods are invoked on a new object
     * made by the no-argument constructor. Every failure, including a missing class, is ignored.
     */
    static void invoke(String className, String methodName,
            final Class<?>[] parameterTypes, final Object[] parameters) {
        try {
            Class<?> pluginClass = Class.forName(className);
            Method method = pluginClass.getMethod(methodName,
                    parameterTypes);
            Object instance = !Modifier.isStatic(method.getModifiers()) ? pluginClass.newInstance() : null;
            method.invoke(instance, parameters);
        } catch (Exception e) {
        } // ignore
    }

    /**
     * Sends type as the first CustomEvent argument, followed by two empty strings, and only when
     * the tracking class is present.
     */
    public static void onSessionStartEvent(String type) {
        if (dlogIsEnable()) {
            PluginManager.getInstance(null).getPlugin("dlog")
                    .invoke("CustomEvent",
                            new Class[] { String.class, String.class,
                                    String.class },
                            new Object[] { type, "", "" });

        }
    }

    /**
     * True only between a registration in registNetworkReceiver and a successful unregister.
     */
    private boolean networkReceiverRegistered;
    private WeakReference<Activity> activityRef = null;
    Context context;
    /**
     * Private so that only getInstance constructs it; context and userHelper are taken from
     * SdkContext's context at that moment.
     */
    private UserLoginPlugin() {
        super();
        context = SdkContext.getInstance().getContext();
	this.userHelper = new UserPreferences(context);
    }
    
    /**
     * Starts at 0, is set to 1 by resetLogin and raised by retryBgLogin; its value sets the next
     * retry delay.
     */
    private int retryCount;
    List<ListenerInfo> listeners;
    /**
     * Held while registered and set to null after a successful unregister.
     */
    private BroadcastReceiver mNetworkReceiver;

}
