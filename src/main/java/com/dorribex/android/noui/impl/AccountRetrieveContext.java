/*
 * A Runnable built by UserChannelLogin.requestUserInfo and run on RequestHelper's executor. It
 * signs a GET of account/verify_credentials with an Authorization header from HttpHelper and loads
 * it through HttpManager. It keeps the channel login, the AccountListener and the result handler
 * as fields, so that AccountInfoCallback, which receives this object, can reach all three.
 */
package com.dorribex.android.noui.impl;

import com.dorribex.android.noui.bean.Account;
import com.ixlavik.lingdo.utilities.basic.net.okhttp.HttpManager;
import com.ixlavik.lingdo.utilities.basic.net.okhttp.HttpRequest;
import com.s1.lib.config.SdkConfig;
import com.s1.lib.internal.HttpHelper;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.PluginResultHandler;

/** Fetches the account of the token in the store for a channel login; AccountInfoCallback hands it on. */
final class AccountRetrieveContext implements Runnable {

    /** Hears the account, or that the answer held none. */
    interface AccountListener {
        void onAccountRetrieved(Account account);

        void onAccountFailed(ServerError error);
    }

    final UserChannelLogin plugin;
    final AccountListener accountListener;
    final PluginResultHandler callback;

    AccountRetrieveContext(UserChannelLogin plugin, AccountListener accountListener, PluginResultHandler callback) {
        this.plugin = plugin;
        this.accountListener = accountListener;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The same url string is used for the request and for its signature, so the two must
        // change together.
        String url = SdkConfig.baseUrl + "account/verify_credentials";
        HttpManager.loadHttpRequest(HttpRequest.convert(url, null)
                .addHeader("Authorization", HttpHelper.buildAuthorization(url, 257, "GET")), new AccountInfoCallback(this));
    }
}
