package com.tencent.ysdk.module.pay;

/** Stand-in for YSDK's pay answer (part of the Tencent YSDK stand-in, see YSDKApi). */
public class PayRet {
    /** 0: paid; else not paid. */
    public int payState;
    public String msg;
}
