/*
 * Finishes a social-account bind started by SocialLoginResultHandler. A failure goes to
 * plugin.resultHandler as ERROR. A success takes token_key and token_secret from the reply's
 * result object and passes them, with 0, to onModulePluginSuccessAction.
 */
package com.dorribex.android.noui.impl;

import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.util.LogUtil;

import org.json.JSONObject;

final class OauthBindCallback implements RequestCallback {

    final SocialLoginResultHandler owner;

    OauthBindCallback(SocialLoginResultHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void onFail(final ServerError error) {
        LogUtil.debug("UserLoginPlugin",
                "绑定失败：" + error.toString());
        // 回传绑定失败
        if (owner.plugin.resultHandler != null) {
            // resultHandler is read from the plugin when the reply arrives, not when this callback
            // was made.
            owner.plugin.resultHandler
                    .onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR,
                            error.toString()));
        }
    }

    @Override
    public final void onSuccess(final Object response) {
        // 响应中含有token，不写入日志
        LogUtil.debug("UserLoginPlugin",
                "绑定成功");
        // For example, {"result":{"token_key":"k","token_secret":"s"}} leads to
        // onModulePluginSuccessAction("k","s",0). A missing key or a non-JSON reply is only
        // printed, and no result reaches resultHandler.
        try {
            JSONObject jsonObject = new JSONObject(
                    response.toString()).getJSONObject("result");
            String token = jsonObject.getString("token_key");
            String secret = jsonObject.getString("token_secret");
            owner.plugin.onModulePluginSuccessAction(token, secret, 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
