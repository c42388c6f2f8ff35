package com.tencent.ysdk.module.bugly;

/** Stand-in for YSDK's Bugly crash report hook (part of the Tencent YSDK stand-in, see YSDKApi). */
public interface BuglyListener {
    String OnCrashExtMessageNotify();

    byte[] OnCrashExtDataNotify();
}
