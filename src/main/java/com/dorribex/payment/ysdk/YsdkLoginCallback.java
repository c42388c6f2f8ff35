/*
 * Turns a plugin result into a call on the caller's login listener. An OK status passes the
 * result's data, cast to UserInfo, to onSuccess. Any other status reports failure with code -1 and
 * the result's message.
 */
package com.dorribex.payment.ysdk;

import com.ixlavik.single.pack.entity.UserInfo;
import com.ixlavik.single.pack.notifier.LoginListener;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.util.LogUtil;

final class YsdkLoginCallback implements PluginResultHandler {
    final Ysdk ysdk;
    final LoginListener loginListener;

    YsdkLoginCallback(Ysdk ysdk,LoginListener loginListener) {
        this.ysdk = ysdk;
        this.loginListener = loginListener;
    }

    @Override
    public void onHandlePluginResult(PluginResult result) {
        LogUtil.debug("acmeYSDK", "" + result.getData());
        if (PluginResult.Status.OK == result.getStatus()) {
            // The cast throws ClassCastException if an OK result carries data of another type.
            loginListener.onSuccess((UserInfo)result.getData());
        } else {
            loginListener.onLoginFailed(-1, result.getMessage());
        }
    }
}
