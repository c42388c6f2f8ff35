/*
 * Built with the register type, phone, verification code, password and a callback, and run as a
 * Runnable. It posts these values with the device udid to account/register through HttpManager,
 * with an Authorization header made with HttpHelper.FLAG_SIGN. It hands itself to
 * RegisterResponseCallback, which can read every field.
 */
package com.dorribex.android.noui.impl;

import com.ixlavik.lingdo.utilities.basic.net.okhttp.HttpManager;
import com.ixlavik.lingdo.utilities.basic.net.okhttp.HttpRequest;
import com.s1.lib.config.SdkConfig;
import com.s1.lib.internal.HttpHelper;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.util.DeviceUtil;

import java.util.HashMap;

/** Sends account/register, signed with the game's key; RegisterResponseCallback hands the answer to callback. */
final class RegisterContext implements Runnable {

    final UserLoginPlugin plugin;
    final String type;
    final String phone;
    final String code;
    final String password;
    final RequestCallback callback;

    RegisterContext(UserLoginPlugin plugin, String type, String phone, String code, String password, RequestCallback callback) {
        this.plugin = plugin;
        this.type = type;
        this.phone = phone;
        this.code = code;
        this.password = password;
        this.callback = callback;
    }

    @Override
    public void run() {
        String url = SdkConfig.baseUrl + "account/register";
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("type", type);
        // The phone number is sent as the username.
        params.put("username", phone);
        params.put("verify_code", code);
        params.put("password", password);
        params.put("udid", DeviceUtil.getUdid(plugin.context));
        // The url is built once and used for both the request and its signature, so the two change
        // together.
        HttpManager.loadHttpRequest(HttpRequest.convert(url, params).method(HttpRequest.Method.POST)
                .addHeader("Authorization", HttpHelper.buildAuthorization(url, HttpHelper.FLAG_SIGN, "POST")),
                new RegisterResponseCallback(this));
    }
}
