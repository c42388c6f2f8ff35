package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the QQ open SDK (com.tencent.tauth.Tencent). There is no QQ app here: a login signs
 * the QQ user in to the app at once (an open id of its own for each app, a new access token), and a
 * share checks the message and keeps it in {@link #shared}. Answers reach the listener on the main
 * thread. A test may make the next login cancel or fail through {@link #nextLogin}.
 */
public class Tencent {

    /** What the next login answers: null signs in, "cancel" cancels, any other text fails with it. */
    public static String nextLogin;
    /** The messages shared to QQ, oldest first. */
    public static final List<Bundle> shared = new CopyOnWriteArrayList<Bundle>();
    /** The QQ user of each access token given out. */
    public static final Map<String, String> users = new ConcurrentHashMap<String, String>();
    static final String USER = "qq_player";
    private static final String EXPIRES_IN = "7776000";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        // Makes a new instance with its own token on every call, where the QQ SDK keeps one
        // instance for an app id and hands it back again.
        return new Tencent(appId);
    }

    /**
     * Answers the listener straight away and starts no activity, where the QQ SDK opens QQ's
     * sign-in and gives the answer back only through onActivityResultData.
     */
    public void login(Activity activity, String scope, IUiListener listener) {
        String answer = nextLogin;
        nextLogin = null;
        if ("cancel".equals(answer)) {
            answer(listener, null, null);
        } else if (answer != null) {
            answer(listener, null, new UiError(-1, answer, null));
        } else {
            String accessToken = newId();
            users.put(accessToken, USER);
            setAccessToken(accessToken, EXPIRES_IN);
            setOpenId(UUID.nameUUIDFromBytes((token.getAppId() + ":" + USER).getBytes()).toString()
                    .replace("-", "").toUpperCase());
            try {
                answer(listener, new JSONObject().put("ret", 0).put("openid", token.getOpenId())
                        .put("access_token", accessToken).put("expires_in", EXPIRES_IN).put("pay_token", newId())
                        .put("pf", "openmobile_android").put("pfkey", newId()), null);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public void logout(Context context) {
        token.setAccessToken(null, "0");
        token.setOpenId(null);
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public QQToken getQQToken() {
        return token;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    /** Type 5 (an image) needs an existing imageLocalUrl; the others a title and a targetUrl. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        String image = params.getString("imageLocalUrl");
        String missing = params.getInt("req_type", 1) == 5
                ? (image == null || !new File(image).exists() ? "imageLocalUrl" : null)
                : params.getString("title") == null ? "title" : params.getString("targetUrl") == null ? "targetUrl" : null;
        if (missing != null) {
            answer(listener, null, new UiError(-6, "share needs " + missing, null));
        } else {
            shared.add(new Bundle(params));
            answer(listener, new JSONObject(), null);
        }
    }

    /**
     * Hands the answer an activity result carries to the listener: cancelled unless RESULT_OK, else
     * the JSON of its "response" extra, or an error when it has none.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        // requestCode is not checked here, so any result reaches the listener, where the QQ SDK
        // answers only for the login or share request it started.
        if (listener == null) {
            return false;
        }
        String response = data == null ? null : data.getStringExtra("response");
        try {
            answer(listener, resultCode != Activity.RESULT_OK ? null : new JSONObject(response), null);
        } catch (Exception e) {
            answer(listener, null, new UiError(-4, "no response", null));
        }
        return true;
    }

    /** Answers on the main thread: the error, else the response, else a cancel. */
    public static void answer(final IUiListener listener, final Object response, final UiError error) {
        MAIN.post(() -> {
            if (error != null) {
                listener.onError(error);
            } else if (response != null) {
                listener.onComplete(response);
            } else {
                listener.onCancel();
            }
        });
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
