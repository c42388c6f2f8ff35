/*
 * OpenIdRequester asks account/openid to answer in this shape.
 */
package com.dorribex.android.noui.bean;

/** The player's open id in this game and the session id of this login. */
public class SocialLoginId {
    public String openid;
    public String sessionid;
}
