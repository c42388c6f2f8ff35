package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.midas.control.APMidasPayHelper;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.PersonInfo;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import java.lang.reflect.Field;
import java.util.UUID;

/**
 * Stand-in for Tencent YSDK, the QQ, WeChat and guest sign-in and the pay of the YSDK channel: the
 * calls the channel makes. Answers reach the listeners on the main thread. Sign-in is plain: a
 * login answers the flag and platform that a test or the example's runner set last (a successful
 * QQ login unless told otherwise). buyGoods pays on the Midas H5 pay stand-in, which ends unpaid
 * unless a test's own call sets it paid. reportCrash is Bugly's crash hook.
 */
public final class YSDKApi {

    /** What the next login answers: its flag (0: signed in) and platform (1 QQ, 2 WeChat, 7 guest). */
    public static int nextLoginFlag = 0;
    public static int nextLoginPlatform = 1;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Activity activity;
    private static UserListener userListener;
    private static BuglyListener buglyListener;
    /** The signed-in player's login, or null. */
    private static UserLoginRet record;

    private YSDKApi() {
    }

    public static void init(Activity gameActivity) {
        activity = gameActivity;
    }

    public static void setUserListener(UserListener listener) {
        userListener = listener;
    }

    public static void setBuglyListener(BuglyListener listener) {
        buglyListener = listener;
    }

    /** The player signs in on the platform set; a success becomes the login record. */
    public static void login() {
        final UserLoginRet ret = new UserLoginRet();
        ret.flag = nextLoginFlag;
        ret.platform = nextLoginPlatform;
        ret.msg = ret.flag == 0 ? "success" : "login failed";
        if (ret.flag == 0) {
            ret.open_id = "OPENID" + ret.platform;
            ret.pf = "ysdk_" + ret.platform;
            ret.pf_key = token();
            ret.accessToken = token();
            ret.payToken = token();
            ret.loginType = ret.platform == 2 ? 202 : 0;
            record = ret;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (userListener != null) {
                    userListener.OnLoginNotify(ret);
                }
            }
        });
    }

    public static void logout() {
        record = null;
    }

    /** Copies the login record into ret: flag 3100 when no one is signed in. */
    public static void getLoginRecord(UserLoginRet ret) {
        UserLoginRet from = record;
        if (from == null) {
            from = new UserLoginRet();
            from.flag = 3100;
            from.msg = "not logged in";
        }
        try {
            for (Field field : UserLoginRet.class.getFields()) {
                field.set(ret, field.get(from));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The signed-in player's profile when it is of that platform, else none. */
    public static void queryUserInfo(int platform) {
        final UserRelationRet ret = new UserRelationRet();
        UserLoginRet login = record;
        if (login != null && login.platform == platform) {
            PersonInfo person = new PersonInfo();
            person.openId = login.open_id;
            person.nickName = "Player " + login.open_id;
            person.pictureSmall = "http://avatar.ysdk.example/" + login.open_id + "/40";
            person.pictureMiddle = "http://avatar.ysdk.example/" + login.open_id + "/100";
            person.pictureLarge = "http://avatar.ysdk.example/" + login.open_id + "/640";
            ret.persons.add(person);
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                userListener.OnRelationNotify(ret);
            }
        });
    }

    /**
     * The game opened by the QQ or WeChat app for a player (extras "platform" and "openid"): 3302
     * when it is the signed-in player, 3303 another player of that platform, 3301 sign-in needed.
     */
    public static void handleIntent(Intent intent) {
        String openId = intent.getStringExtra("openid");
        if (openId == null) {
            return;
        }
        UserLoginRet login = record;
        final WakeupRet ret = new WakeupRet();
        ret.flag = login == null || login.platform != intent.getIntExtra("platform", 0) ? 3301
                : openId.equals(login.open_id) ? 3302 : 3303;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                userListener.OnWakeupNotify(ret);
            }
        });
    }

    /** Opens the Midas pay page of the token's goods; the listener hears whether it was paid. */
    public static void buyGoods(String zoneId, String tokenUrl, byte[] appResData, String midasExt,
                                final PayListener listener) {
        // zoneId and appResData go unused here, unlike YSDK, which passes them on to the Midas
        // pay.
        String host = "test".equals(APMidasPayAPI.getEnv()) ? "http://sandbox.midas.example" : "http://midas.example";
        new APMidasPayHelper(new APMidasPayHelper.H5PayCallback() {
            @Override
            public void onH5PayFinished(boolean paid) {
                final PayRet ret = new PayRet();
                ret.payState = paid ? 0 : 2;
                ret.msg = paid ? "paid" : "not paid";
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.OnPayNotify(ret);
                    }
                });
            }
        }).toH5Midas(activity, host + tokenUrl, midasExt, "buyGoods");
    }

    /** Bugly's crash hook: the report of a crash, with the extra message and data the game adds. */
    public static String reportCrash(Throwable crash) {
        byte[] data = buglyListener.OnCrashExtDataNotify();
        return crash + "\n" + buglyListener.OnCrashExtMessageNotify() + "\n"
                + (data == null ? 0 : data.length) + " bytes of data";
    }

    private static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
