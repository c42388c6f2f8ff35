/*
 * Extends the shared QQ answer listener by overriding only onComplete: the raw response is parsed
 * with Gson into a TencentSession, stamped, stored statically, cached, and then forwarded as a
 * map; errors and cancels keep the base behaviour.
 */
package com.dorribex.tencent.qq;

import com.dorribex.tencent.qq.bean.TencentSession;
import com.google.gson.Gson;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.util.CacheUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * QQ's answer to the login UI. A sign-in becomes the plugin's session, is cached for the next
 * getSnsToken and reaches the handler in the form a cached session does; a failure or cancel
 * reaches it as ERROR or CANCEL, as for the user info.
 */
final class LoginUiListener extends UserInfoListener {
    final String extraInfo;

    LoginUiListener(TencentUserPlugin plugin, PluginResultHandler handler, String extraInfo) {
        super(plugin, handler);
        this.extraInfo = extraInfo;
    }

    @Override
    public void onComplete(Object response) {
        TencentSession session = new Gson().fromJson(response.toString(), TencentSession.class);
        // Stamped on arrival, so gotTime is the local clock in milliseconds at the moment the
        // answer came.
        session.gotTime = System.currentTimeMillis();
        TencentUserPlugin.tencentSession = session;
        // Cached under the plugin's key as JSON, the same form that is handed on below.
        CacheUtil.put(plugin.cacheKey, session.toString());
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("access_token", session.access_token);
        result.put("TencentSession", session.toString());
        result.put("extra_info", extraInfo);
        answer(new PluginResult(PluginResult.Status.OK, result));
    }
}
