/*
 * Collects form fields for a signed POST and sends it through RequestHelper. The constructor puts
 * in the device ids and channel, and addParam adds fields for the login type or overwrites those
 * defaults. setCallback must come before start, because start hands the callback to RequestHelper,
 * which calls it on a worker thread.
 */
package com.s1.lib.internal;

import android.content.Context;

import com.google.gson.JsonObject;
import com.s1.lib.util.DeviceUtil;

import java.util.HashMap;

/**
 * A login on the account server, made by {@link LoginRequestFactory}: a POST signed with the
 * game's key that carries the device and channel. The callback gets the answer's "result" as a
 * JsonObject holding the player's token_key and token_secret, or the error.
 */
public class LoginRequest {

    private final String path;
    private final HashMap<String, Object> params = new HashMap<String, Object>();
    private RequestCallback callback;

    LoginRequest(Context context, String path) {
        this.path = path;
        params.put("udid", DeviceUtil.getUdid(context));
        params.put("nudid", DeviceUtil.getNudid(context));
        params.put("channel_id", SdkContext.getInstance().getChannelId());
    }

    public void addParam(String name, Object value) {
        params.put(name, value);
    }

    public void setCallback(RequestCallback callback) {
        this.callback = callback;
    }

    public void start() {
        // FLAG_TOKEN is not set, so no player token is added to the signature.
        RequestHelper.request("POST", path, params, HttpHelper.FLAG_SIGN, JsonObject.class, callback);
    }
}
