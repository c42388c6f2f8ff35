/*
 * Maps the register HTTP outcome onto the RequestCallback in RegisterContext. Transport errors and
 * bodies that parse to a ServerError go to onFail. Every other parsed body, requested as
 * RegisterInfo, goes to onSuccess.
 */
package com.dorribex.android.noui.impl;

import com.ixlavik.lingdo.utilities.basic.net.okhttp.exception.BasicException;
import com.dorribex.android.noui.bean.RegisterInfo;
import com.s1.lib.internal.HttpHelper;
import com.s1.lib.internal.ResponseCallback;
import com.s1.lib.internal.ServerError;
import com.s1.lib.util.LogUtil;

/**
 * 类RegisterResponseCallback的功能说明：注册请求回调
 */
final class RegisterResponseCallback extends ResponseCallback {

    final RegisterContext context;

    RegisterResponseCallback(RegisterContext context) {
        this.context = context;
    }

    @Override
    public final void onResponse(Object response, int code) {
        onResult((String) response);
    }

    @Override
    public final void onError(BasicException e) {
        Object response = HttpHelper.parseResponse(e.getCode(), e.getDesc(), null);
        // The cast expects the error to parse to a ServerError. Any other non-null object throws
        // ClassCastException, while null is passed on to onFail.
        context.callback.onFail((ServerError) response);
    }

    @Override
    public final void onResult(String msg) {
        Object response = HttpHelper.parseResponse(200, msg, RegisterInfo.class);
        if ((response instanceof ServerError)) {
            LogUtil.debug("CasualGsonCallBack", "onf");
            ServerError erro = (ServerError) response;
            this.context.callback.onFail(erro);
        } else {
            LogUtil.debug("CasualGsonCallBack", "account/register response msg:" + response.toString());
            // Everything that is not a ServerError reaches onSuccess, where RegisterCallback casts
            // it to RegisterInfo and reads token_key and token_secret.
            context.callback.onSuccess(response);
        }
    }
}
