package com.tencent.ysdk.module.pay;

/** Stand-in for YSDK's pay listener (part of the Tencent YSDK stand-in, see YSDKApi). */
public interface PayListener {
    void OnPayNotify(PayRet ret);
}
