package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/** Stand-in for the QQ open SDK's user profile request: the profile of the token's QQ user. */
public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        // Answers from Tencent.users, with only ret and nickname, where the QQ SDK asks QQ's
        // server and returns the whole profile.
        String user = token.isSessionValid() ? Tencent.users.get(token.getAccessToken()) : null;
        try {
            Tencent.answer(listener, user == null ? null : new JSONObject().put("ret", 0).put("nickname", user),
                    user == null ? new UiError(100030, "access token invalid", null) : null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
