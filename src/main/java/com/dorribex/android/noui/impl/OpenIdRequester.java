/*
 * A static helper with no state: it posts player_id and extra_info to account/openid, to be parsed
 * into SocialLoginId, and the given callback hears the outcome. The private constructor keeps it
 * from being instantiated.
 */
package com.dorribex.android.noui.impl;

import com.dorribex.android.noui.bean.SocialLoginId;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.RequestHelper;

import java.util.HashMap;

/** Asks the account server for the player's open id in this game and a session id for this login. */
final class OpenIdRequester {

    private OpenIdRequester() {
    }

    /** The callback gets a {@link SocialLoginId}, or the error. */
    static void request(String playerId, String extraInfo, RequestCallback callback) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("player_id", playerId);
        params.put("extra_info", extraInfo);
        RequestHelper.request("POST", "account/openid", params, 4353, SocialLoginId.class, callback);
    }
}
