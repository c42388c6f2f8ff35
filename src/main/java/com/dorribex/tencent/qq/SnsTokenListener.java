/*
 * Second step of getting a social token. The login step's OK result is a map whose
 * "TencentSession" entry holds the session as JSON. That JSON is parsed back into an object and
 * handed to loginByTencent with the same handler, so the handler hears the SDK server's answer,
 * not QQ's.
 */
package com.dorribex.tencent.qq;

import com.dorribex.tencent.qq.bean.TencentSession;
import com.google.gson.Gson;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

import java.util.Map;

/**
 * The QQ session getSnsToken found or signed in for: it goes to the SDK server's QQ login
 * (loginByTencent); a cancel or failure goes to the handler as it is.
 */
final class SnsTokenListener implements PluginResultHandler {
    final TencentUserPlugin plugin;
    final PluginResultHandler handler;

    SnsTokenListener(TencentUserPlugin plugin, PluginResultHandler handler) {
        this.plugin = plugin;
        this.handler = handler;
    }

    @Override
    public void onHandlePluginResult(PluginResult result) {
        if (result.getStatus() == PluginResult.Status.OK) {
            String session = (String) ((Map<?, ?>) result.getData()).get("TencentSession");
            plugin.loginByTencent(new Gson().fromJson(session, TencentSession.class), handler);
        } else if (handler != null) {
            handler.onHandlePluginResult(result);
        }
    }
}
