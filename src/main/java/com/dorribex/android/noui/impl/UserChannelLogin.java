/*
 * Chains the channel login steps through callbacks rather than stored state. login posts the
 * parameters and, once it gets a token, calls requestUserInfo, which stores the token in
 * SdkContext and queues AccountRetrieveContext. The retrieved account leads to
 * onAccountRetrieveSucceeded, which goes straight to requestOpenId, or first runs a
 * CheckUidRequest when SdkConfig does not skip the game uid. requestOpenId stores the player id
 * and gameUid, then asks for the open id.
 */
package com.dorribex.android.noui.impl;

import com.dorribex.android.noui.bean.Account;
import com.google.gson.JsonObject;
import com.s1.lib.config.SdkConfig;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.RequestHelper;
import com.s1.lib.internal.ResourceProvider;
import com.s1.lib.internal.SdkContext;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

import java.util.HashMap;

/**
 * A channel's login on the account server: the channel's login parameters are traded for the
 * player's token (account/channel_login), then the account, the game uid and the open id are
 * fetched, and the handler gets OK with an {@link com.ixlavik.single.pack.entity.UserInfo}, or
 * ERROR. Each step hands the handler on to the next instead of keeping it.
 */
public final class UserChannelLogin {

    final ResourceProvider resources;
    /** the game uid of the latest check */
    String gameUid;
    /** sent as the open id request's extra info */
    String privacyInfo = "";

    public UserChannelLogin() {
        // Looks up the user plugin once and casts it to ResourceProvider, so a plugin of another
        // type throws ClassCastException here.
        resources = (ResourceProvider) PluginManager.getInstance(null).getPlugin("user");
    }

    /**
     * Logs in with the channel's parameters (for YSDK: openid, openkey, access_token, uid,
     * platform, appid, channel_id, imei); the handler hears on a worker thread.
     */
    public void login(HashMap<String, Object> params, final PluginResultHandler handler) {
        RequestHelper.request("POST", "account/channel_login", params, 1, JsonObject.class, new RequestCallback() {
            @Override
            public void onSuccess(Object response) {
                JsonObject token = (JsonObject) response;
                requestUserInfo(token.get("token_key").getAsString(), token.get("token_secret").getAsString(), handler);
            }

            @Override
            public void onFail(ServerError error) {
                // A failed token exchange ends the login with the error's text, and no later step
                // runs.
                handler.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR, error.toString()));
            }
        });
    }

    /** Makes the token the active one, then fetches its player for the handler. */
    public void requestUserInfo(String accessToken, String tokenSecret, PluginResultHandler handler) {
        SdkContext store = SdkContext.getInstance();
        store.putValue("access_token", accessToken);
        store.putValue("token_secret", tokenSecret);
        // The token and the ready flag are stored and saved before the account fetch is queued, so
        // they are in place when the fetch starts.
        store.putValue("is_token_ready", true);
        store.save();
        LoginResultHolder holder = new LoginResultHolder(handler);
        // The one holder is both the AccountListener and the box inside ChannelUserInfoCallback,
        // so whichever path ends the login writes the same result field.
        RequestHelper.getExecutor().execute(new AccountRetrieveContext(this, holder, new ChannelUserInfoCallback(holder)));
    }

    void onAccountRetrieveSucceeded(Account account, PluginResultHandler handler) {
        if (SdkConfig.skipGameUid()) {
            requestOpenId(account, handler);
        } else {
            RequestHelper.getExecutor().execute(new CheckUidRequest(this, account, new GameUidCallback(this, account, handler)));
        }
    }

    void requestOpenId(Account account, PluginResultHandler handler) {
        // the signed-in player, whom the pay server's orders name
        SdkContext.getInstance().putValue("Userid", account.player.id);
        // gameUid is stored as it stands: whatever the latest uid check left, or null when nothing
        // has set it.
        SdkContext.getInstance().putValue("GameUid", gameUid);
        SdkContext.getInstance().save();
        OpenIdRequester.request(account.player.id, privacyInfo, new OpenIdCallback(this, account, handler));
    }

    void dlogLoginTrack(String userId, String openId, String gameId) {
        UserLoginPlugin.getInstance().dlogLoginTrack(userId, openId, gameId);
    }

    void invokeOnLoginListener() {
        UserLoginPlugin.getInstance().invokeOnLoginListener();
    }
}
