/*
 * Gives every Robolectric test the same footing. JUnit runs this class's @Before before a
 * subclass's own, so a subclass's setup sees a reset server and granted permissions. After each
 * test, resetState writes the values listed in STATE by reflection. waitFor is the shared way to
 * wait for work that the SDK posts to the main looper or runs on other threads.
 */
package com.ixlavik.test;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.ixlavik.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * Base of the Robolectric tests: the stand-in server runs, the SDK's permissions are granted, and
 * the SDK's static state is cleared after each test so the next test's app starts afresh.
 */
public abstract class TestEnv {

    /** Static fields that hold the SDK's state between calls: class, field, value to reset to. */
    private static final Object[][] STATE = {
            {"com.s1.lib.internal.SdkContext", "instance", null},
            {"com.s1.lib.plugin.PluginManager", "instance", null},
            {"com.s1.lib.config.SdkConfig", "environment", 1},
            {"com.s1.lib.config.SdkConfig", "baseUrl", ""},
            {"com.s1.lib.config.SdkConfig", "STORAGE_DIR", ""},
            {"com.ixlavik.single.pack.Whale", "notifer", null},
            {"com.ixlavik.single.pack.Whale", "mInitListener", null},
            {"com.ixlavik.single.pack.Whale", "isDebug", false},
            {"com.ixlavik.single.pack.Whale", "isSettingPer", false},
            {"com.ixlavik.single.pack.Whale", "sHasInitializingDone", false},
            {"com.ixlavik.single.pack.Whale", "sApiHandler", null},
            {"com.ixlavik.android.Ixlavik", "products", java.util.Collections.emptyMap()},
            {"com.dorribex.android.noui.impl.UserLoginPlugin", "instance", null},
            {"com.dorribex.android.noui.impl.UserLoginPlugin", "qqSdkInited", false},
            {"com.dorribex.android.noui.impl.UserLoginPlugin", "weixinSdkInited", false},
            {"com.dorribex.android.noui.impl.UserLoginPlugin", "sinaSdkInited", false},
            {"com.dorribex.android.noui.impl.UserLoginPlugin", "qqPluginClass", null},
            {"com.dorribex.android.noui.impl.UserLoginPlugin", "weixinPluginClass", null},
            {"com.dorribex.android.noui.impl.UserLoginPlugin", "sinaPluginClass", null},
            {"com.dorribex.android.noui.db.GuestAccountDB", "instance", null},
            {"com.dsstate.v2.DsStateV2API", "gameUid", null},
            {"com.tencent.tauth.Tencent", "nextLogin", null},
            {"com.dorribex.tencent.qq.TencentUserPlugin", "pendingCallback", null},
            {"com.dorribex.payment.ysdk.Ysdk", "loginListener", null},
            {"com.dorribex.payment.ysdk.YsdkPayment", "orderPending", false},
            {"com.tencent.ysdk.api.YSDKApi", "record", null},
            {"com.tencent.ysdk.api.YSDKApi", "nextLoginFlag", 0},
            {"com.tencent.ysdk.api.YSDKApi", "nextLoginPlatform", 1},
            {"com.tencent.midas.control.APMidasPayHelper", "paid", false},
    };

    /**
     * Only the settings below are put back before each test.
     */
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.get();
        // 1 is the code under which init succeeds.
        server.init.code = 1;
        server.switchPay.enabled.clear();
        server.switchPay.refusal = null;
        server.init.update = null;
        server.pay.ysdkRet = 0;
        // Granted so that initialize gets past its permission step unless a test denies one.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void resetState() throws Exception {
        for (Object[] entry : STATE) {
            // Every listed class and field must exist: Class.forName or getDeclaredField throws
            // otherwise and fails the teardown of every test.
            Field field = Class.forName((String) entry[0]).getDeclaredField((String) entry[1]);
            field.setAccessible(true);
            // A null target suits static fields; boxed values such as 1 or false are unboxed into
            // int or boolean fields.
            field.set(null, entry[2]);
        }
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Idling runs the tasks posted to the main looper; the short sleep gives background
            // threads, such as HTTP calls, time to finish.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One last idle, so the tasks posted by the work that met the condition also run before
        // the test asserts, even when the condition held at once.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
