package com.tencent.midas.api;

import com.tencent.midas.comm.APLog;

/**
 * Stand-in for Tencent Midas, the pay SDK that YSDK pays through: its environment ("test" selects
 * the sandbox pay page) and logging.
 */
public final class APMidasPayAPI {

    private static String env = "release";

    private APMidasPayAPI() {
    }

    public static void setEnv(String environment) {
        env = environment;
    }

    public static String getEnv() {
        return env;
    }

    public static void setLogEnable(boolean enable) {
        APLog.enabled = enable;
    }
}
