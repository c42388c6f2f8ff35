/*
 * Reacts to a background login, keeping the plugin's accountRetrieved flag and the saved
 * IsAuthorized value in step with the outcome. A success closes the loading bar and unregisters
 * the network receiver. A failure adds one to pendingState and then, depending on err_detail,
 * either stops, retries through retryBgLogin, or reports the error to plugin.resultHandler.
 */
package com.dorribex.android.noui.impl;

import com.dorribex.android.noui.bean.Account;
import com.s1.lib.internal.SdkContext;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

final class BackgroundLoginCallback implements UserLoginPlugin.LoginCallback {

    final UserLoginPlugin plugin;

    BackgroundLoginCallback(final UserLoginPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public final void onSuccess(final Account account) {
        plugin.closeLoadingBar();
        LogUtil.info("UserLoginPlugin", "account retrieved, unregister the network receiver.");
        plugin.unregisterNetworkReceiver();
        plugin.accountRetrieved = true;
        // 登录成功，记录已授权
        SdkContext.getInstance().putValue(
                "IsAuthorized", true);
        SdkContext.getInstance().save();
    }

    @Override
    public final void onError(final ServerError error) {
        plugin.accountRetrieved = false;
        SdkContext
                .getInstance().putValue(
                "IsAuthorized", false);
        SdkContext.getInstance().save();

        // 关闭loading
        plugin.closeLoadingBar();
        // 失败将等待状态+1
        plugin.pendingState++;
        LogUtil.warn("UserLoginPlugin",
                "background login failed "
                        + plugin.pendingState + " times");
        try {

            // err_detail is read as JSON. For example, {"result":{"code":1}} returns without a
            // retry. {"result":{"code":5}}, {} or a non-object result leads to retryBgLogin. A
            // result object without code, or non-JSON text, throws and lands in the catch.
            JSONObject jsonObject = new JSONObject(
                    error.err_detail);
            if (jsonObject.has("result")) {
                Object result = jsonObject.get("result");
                if (result instanceof JSONObject) {
                    JSONObject resultObj = (JSONObject) result;
                    if (resultObj.getInt("code") == 1) {
                        return;
                    }
                }
            }
            // 重登逻辑
            plugin.retryBgLogin();
        } catch (JSONException e) {
            // Only malformed error details reach here. No retry happens, and resultHandler, if
            // set, gets ERROR with the full error text.
            e.printStackTrace();
            // 错误信息解析失败，回传错误信息
            if (plugin.resultHandler != null) {
                PluginResult result = new PluginResult(
                        PluginResult.Status.ERROR, error
                        .toString());
                plugin.resultHandler.onHandlePluginResult(result);
            }
        }
    }
}
