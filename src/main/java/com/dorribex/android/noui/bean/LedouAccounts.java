/*
 * Plain fields kept as JSON by UsersDB; an OAuth entry and a token entry fill different subsets.
 */
package com.dorribex.android.noui.bean;

/** An account saved on the device for a later login: a token account or an OAuth account. */
public class LedouAccounts {
    public String username;
    public String appkey;
    public String openid;
    public String token;
    public String secret;
}
