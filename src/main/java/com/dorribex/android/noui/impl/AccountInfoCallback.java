/*
 * Handles the reply to an account credentials check. A body that parses into an Account marks the
 * SDK context as authorized, tells the optional account listener, and hands the account to the
 * plugin through onAccountRetrieveSucceeded. Any other outcome clears the flag. The shared
 * AccountRetrieveContext supplies the plugin, the result callback and the listener, so its plugin
 * and callback must be non-null before the request is sent. Each change to IsAuthorized is
 * followed by save, so the flag persists with the context.
 */
package com.dorribex.android.noui.impl;

import com.ixlavik.lingdo.utilities.basic.net.okhttp.exception.BasicException;
import com.dorribex.android.noui.bean.Account;
import com.s1.lib.internal.HttpHelper;
import com.s1.lib.internal.ResponseCallback;
import com.s1.lib.internal.SdkContext;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.util.LogUtil;

/**
 * 类AccountInfoCallback的功能说明：获取account/verify_credentials 回调
 */
final class AccountInfoCallback extends ResponseCallback  {

    final AccountRetrieveContext context;

    AccountInfoCallback(AccountRetrieveContext context) {
        this.context = context;
    }

    @Override
    public final void onResponse(Object response, int code) {
        // Successful replies are routed into onResult, which expects the body as a String; any
        // other type throws ClassCastException here.
        onResult((String) response);
    }

    @Override
    public final void onError(BasicException e) {
        // Only an error that parses to a ServerError clears IsAuthorized. Other transport failures
        // leave the stored flag as it was, but the callback still receives the same ERROR result.
        if (HttpHelper.parseResponse(e.getCode(), e.getDesc(), null) instanceof ServerError) {
            SdkContext.getInstance().putValue("IsAuthorized", false);
            SdkContext.getInstance().save();
        }
        context.callback.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR, "getAccountInfo failed"));
    }

    @Override
    public final void onResult(String msg) {

        // A body that did not map to an Account (a null parse or a ServerError) clears IsAuthorized.
        Object response = HttpHelper.parseResponse(200, msg, Account.class);
        if (response instanceof Account) {
            SdkContext.getInstance().putValue("IsAuthorized", true);
            SdkContext.getInstance().save();

            Account account = (Account) response;
            if (context.accountListener != null) { //有AccountListener监听时通知
                context.accountListener.onAccountRetrieved(account);
            }

            // The listener is told first, and then the plugin carries the login on with the same
            // callback.
            context.plugin.onAccountRetrieveSucceeded(account, context.callback);

        } else {
            LogUtil.debug("CasualGsonCallBack", "getAccountInfo object is null");

            SdkContext.getInstance().putValue("IsAuthorized", false);
            SdkContext.getInstance().save();

            LogUtil.error("CasualGsonCallBack", "返回verify_credentials为空");

            // Without an account only accountListener is told. context.callback is not called on
            // this path.
            if (context.accountListener != null) { //有AccountListener监听时通知
                ServerError error = new ServerError();
                // The error text comes from the plugin's string resources under "server_error".
                error.err_detail = context.plugin.resources.getString("server_error");
                context.accountListener.onAccountFailed(error);
            }
        }
    }
}
