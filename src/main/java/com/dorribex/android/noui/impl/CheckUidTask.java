/*
 * Asks the server for the player id behind a uid. run() builds a POST to account/getPlayerId on
 * SdkConfig.baseUrl with the game id, the uid and the device ids from SdkContext. It adds an
 * Authorization header and hands the request to HttpManager with a CheckUidCallback, which reads
 * this task's callback field.
 */
package com.dorribex.android.noui.impl;

import com.ixlavik.lingdo.utilities.basic.net.okhttp.HttpManager;
import com.ixlavik.lingdo.utilities.basic.net.okhttp.HttpRequest;
import com.s1.lib.config.SdkConfig;
import com.s1.lib.internal.HttpHelper;
import com.s1.lib.internal.SdkContext;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.util.LogUtil;

import java.util.HashMap;

final class CheckUidTask implements Runnable {

    final UserLoginPlugin plugin;

    final String uid;

    /**
     * May be null; CheckUidCallback then only logs the outcome.
     */
    final PluginResultHandler callback;

    CheckUidTask(UserLoginPlugin plugin, String uid, PluginResultHandler callback) {
        this.plugin = plugin;
        this.uid = uid;
        this.callback = callback;
    }

    @Override
    public final void run() {
        HashMap params = new HashMap();

        String url;

        params.put("game_id", plugin.gameId);
        params.put("uid", uid);
        url = SdkConfig.baseUrl + "account/getPlayerId";
        LogUtil.debug("UserLoginPlugin",
                "checkUid url:" + url
                        + ",userId:" + uid
                        + ",gameid:" + plugin.gameId);
        // The device ids are added after the log line, so they never appear in it.
        params.put("nudid", SdkContext.getInstance().getNudid());
        params.put("udid", SdkContext.getInstance().getUdid());
        // The header is built from the same url and POST method as the request, so changing either
        // means the header must be built to match.
        HttpManager.loadHttpRequest(HttpRequest.convert(url, params).method(HttpRequest.Method.POST).addHeader("Authorization", HttpHelper.buildAuthorization(url, 4353, "POST")),
                new CheckUidCallback(this));
    }
}
