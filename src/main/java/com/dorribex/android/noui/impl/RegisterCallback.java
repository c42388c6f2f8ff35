/*
 * Handles the result of a registration. On success it stores the returned token key and secret
 * through plugin.saveToken, then requests account info with a RegisterAccountCallback that wraps
 * this object. On failure it reports a register-failed tracking event and passes an ERROR to the
 * callback.
 */
package com.dorribex.android.noui.impl;

import com.dorribex.android.noui.bean.RegisterInfo;
import com.dorribex.android.noui.bean.TrackEvents;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.PluginResult;

/**
 * 类RegisterCallback的功能说明：注册回调
 */
final class RegisterCallback implements RequestCallback  {

    final UserLoginPlugin plugin;
    final com.s1.lib.plugin.PluginResultHandler callback;

    RegisterCallback(UserLoginPlugin userLoginPlugin, com.s1.lib.plugin.PluginResultHandler callback) {
        this.plugin = userLoginPlugin;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(Object response) {
        RegisterInfo info = (RegisterInfo) response;
        // The token is stored before the account info request starts, so that request runs with
        // the new registration's credentials stored.
        plugin.saveToken(info.token_key, info.token_secret);

        // 调用验证
        plugin.getAccountInfo(new RegisterAccountCallback(this), true, true);
    }

    @Override
    public final void onFail(ServerError serverError) {
        // dstate 注册失败打点
        UserLoginPlugin.invoke("com.dsstate.track.DsStateAPI",
                "onActionReportEvent", new Class[]{Integer.class}, new Object[]{TrackEvents.REGISTER_FAILED});
        // callback must be non-null here; it is called without a check.
        callback.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR, serverError.toString()));
    }
}
