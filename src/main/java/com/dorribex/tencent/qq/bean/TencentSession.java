/*
 * Holds QQ's sign-in fields under their JSON names so Gson maps them both ways; toString gives the
 * JSON that LoginUiListener caches and SnsTokenListener parses back.
 */
package com.dorribex.tencent.qq.bean;

import com.google.gson.Gson;

/** A QQ sign-in as QQ answered it (expires_in as given), and when it was got (gotTime, milliseconds). */
public class TencentSession {
    public String openid;
    public String access_token;
    public String pay_token;
    public String pf;
    public String pfkey;
    public String expires_in;
    public long gotTime;

    /** The session as JSON, the form it is cached and handed on in. */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
