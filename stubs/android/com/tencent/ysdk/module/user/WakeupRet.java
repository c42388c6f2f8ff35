package com.tencent.ysdk.module.user;

/** Stand-in for YSDK's wakeup answer (part of the Tencent YSDK stand-in, see YSDKApi). */
public class WakeupRet {
    /** 3302: the signed-in player; 3303: another player; 3301: sign-in needed. */
    public int flag;
}
