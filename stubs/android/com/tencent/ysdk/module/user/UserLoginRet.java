package com.tencent.ysdk.module.user;

/** Stand-in for YSDK's login answer and login record (part of the Tencent YSDK stand-in, see YSDKApi). */
public class UserLoginRet {
    /** 0: signed in; else why not (3100: no login). */
    public int flag;
    public String msg;
    public String open_id;
    /** 1 QQ, 2 WeChat, 7 guest. */
    public int platform;
    public String pf;
    public String pf_key;
    /** How the player signed in; 202: in the WeChat app. */
    public int loginType;
    public int userType;
    public String regChannel;
    public String accessToken;
    public String payToken;

    public String getAccessToken() {
        return accessToken;
    }

    public String getPayToken() {
        return payToken;
    }

    public String getRegChannel() {
        return regChannel;
    }

    public int getUserType() {
        return userType;
    }

    public int getLoginType() {
        return loginType;
    }
}
