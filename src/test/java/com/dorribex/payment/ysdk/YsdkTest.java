/*
 * Tests the YSDK channel behind Whale's login, pay, lifecycle and crash-report calls. start
 * registers an init listener and a login listener that writes into heard, then initializes Whale
 * and waits for init. login and pay wrap the asynchronous calls and wait until their lists grow.
 * Before a call, tests set static fields on YSDKApi and APMidasPayHelper, such as
 * nextLoginPlatform and nextLoginFlag, to choose its outcome. recordFlag reads the current login
 * record, and the server field inherited from TestEnv supplies server answers and records
 * requests.
 */
package com.dorribex.payment.ysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.ixlavik.single.pack.Whale;
import com.ixlavik.single.pack.entity.PayResult;
import com.ixlavik.single.pack.notifier.ChannelLoginListener;
import com.ixlavik.single.pack.notifier.PayResultListener;
import com.ixlavik.stub.server.StubServer;
import com.ixlavik.test.TestEnv;
import com.s1.lib.config.SdkConfig;
import com.s1.lib.internal.SdkContext;
import com.s1.lib.plugin.PluginManager;
import com.tencent.midas.control.APMidasPayHelper;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.user.UserLoginRet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class YsdkTest extends TestEnv {

    /**
     * Login listener entries in arrival order: "ok openId nickname", "code message" or "out".
     */
    final List<String> heard = new ArrayList<String>();
    /**
     * Every pay notify in arrival order. pay returns the first one its own call added.
     */
    final List<PayResult> paid = new ArrayList<PayResult>();
    Activity activity;

    /** The game started with the YSDK channel, its login listener recording what it hears. */
    private void start() throws Exception {
        // A one-element array, because the anonymous listener can capture only final locals but
        // must still set the flag.
        final boolean[] done = new boolean[1];
        Whale.setInitListener(new Whale.WhaleCallBack() {
            public void onSucceeded(String message) {
                done[0] = true;
            }

            public void onFailed(int code, String message) {
            }
        });
        Whale.setWhaleLoginListener(new Whale.WhaleLoginListener() {
            public void onLoginOut() {
                heard.add("out");
            }

            public void onLoginSuccess(Whale.UserInfo info) {
                heard.add("ok " + info.openId + " " + info.nickname);
            }

            public void onLoginFailed(int code, String err) {
                heard.add(code + " " + err);
            }

            public void onCancel() {
            }
        });
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Whale.initialize(activity);
        waitFor(() -> done[0]);
    }

    private void login(final int told) throws Exception {
        Whale.login(activity);
        // told is the total size heard must reach, not a count of new entries. A successful login
        // adds two entries, so the first login waits for 2.
        waitFor(() -> heard.size() >= told);
    }

    private PayResult pay(String productId) throws Exception {
        final int before = paid.size();
        Whale.channelPay(activity, 0, productId, "extra", new PayResultListener() {
            public void onPayNotify(PayResult result) {
                paid.add(result);
            }
        });
        // Waits for one new notify and returns it by index, so a notify arriving later is not
        // taken here.
        waitFor(() -> paid.size() > before);
        return paid.get(before);
    }

    private static int recordFlag() {
        UserLoginRet record = new UserLoginRet();
        // getLoginRecord fills the passed object. The tests read flag 0 as a held login and 3100
        // as the state after a failed login or a logout.
        YSDKApi.getLoginRecord(record);
        return record.flag;
    }

    private static StubServer.Call last(List<StubServer.Call> calls) {
        return calls.get(calls.size() - 1);
    }

    @Test
    public void loginTradesTheQqLoginForTheAccountThenAddsTheProfile() throws Exception {
        start();
        // Two entries arrive: the first success has no nickname yet, and the second comes once the
        // profile is added.
        login(2);
        StubServer.Call call = last(server.callsTo("account/channel_login"));
        // The channel_login request must carry platform qq, app id 1106000001, channel id 1001 and
        // the YSDK openid.
        assertEquals("qq 1106000001 1001 OPENID1", call.param("platform") + " " + call.param("appid") + " "
                + call.param("channel_id") + " " + call.param("openid"));
        assertEquals("ok " + Ysdk.userInfo.openId + " null", heard.get(0));
        assertEquals("ok " + Ysdk.userInfo.openId + " Player OPENID1", heard.get(1));
        assertEquals("http://avatar.ysdk.example/OPENID1/100", Ysdk.userInfo.head);
        // The profile's nickname is also stored inside the JSON held under userProperty.
        assertTrue(((String) SdkContext.getInstance().getValue("userProperty")).contains("\"nick_name\":\"Player OPENID1\""));
        assertEquals(Ysdk.userInfo.userId, SdkContext.getInstance().getValue("Userid"));
    }

    /** The YSDK channel, noting that its onCreate ran. */
    public static class CreatedYsdk extends Ysdk {
        /**
         * Static so the test can read it after Whale has built the channel from its class name.
         * The test clears it before use.
         */
        static final List<Activity> created = new ArrayList<Activity>();

        @Override
        public void onCreate(Activity activity) {
            created.add(activity);
        }
    }

    @Test
    public void onCreateReachesTheChannelThroughJointOperate() throws Exception {
        // channel_class names the class the plugin manager is to load as the channel.
        SdkContext.getInstance().setConfigValue("channel_class", CreatedYsdk.class.getName());
        java.lang.reflect.Field instance = PluginManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Nulling PluginManager's static instance makes onAppCreate build a new manager that reads
        // the channel_class just set.
        instance.set(null, null);
        CreatedYsdk.created.clear();
        Whale.onAppCreate(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Whale.onCreate(activity);
        assertEquals(1, CreatedYsdk.created.size());
        // An identity check: the channel must receive the very activity passed to Whale.onCreate.
        assertTrue(CreatedYsdk.created.get(0) == activity);
    }

    @Test
    public void channelLoginTellsOnlyItsListenerOfQqWeChatAndFailedLogins() throws Exception {
        start();
        final List<String> told = new ArrayList<String>();
        ChannelLoginListener listener = new ChannelLoginListener() {
            public void onSuccess(Whale.UserInfo info) {
                told.add("ok " + info.openId);
            }

            public void onLoginFailed(int code, String errorMsg) {
                told.add(code + " " + errorMsg);
            }

            public void onLoginOut() {
            }

            public void onCancel() {
            }
        };
        for (int platform = 1; platform <= 2; platform++) {
            YSDKApi.nextLoginPlatform = platform;
            Whale.channelLogin(activity, listener);
            // Each success reaches this listener twice, so after platform p it holds 2p entries: 2
            // after the first, 4 after the second.
            final int count = platform * 2;
            waitFor(() -> told.size() >= count);
            StubServer.Call call = last(server.callsTo("account/channel_login"));
            assertEquals("OPENID" + platform, call.param("openid"));
            assertEquals("ok " + Ysdk.userInfo.openId, told.get(count - 2));
            // The account server keys the player by platform, an underscore and the openid, and
            // the user id must be that player's id.
            assertEquals(server.accounts.player(call.param("platform") + "_OPENID" + platform).id, Ysdk.userInfo.userId);
        }
        // Flag 1002 makes the next login fail. The listener gets -1 with the QQ failure text as
        // its fifth entry.
        YSDKApi.nextLoginFlag = 1002;
        Whale.channelLogin(activity, listener);
        waitFor(() -> told.size() >= 5);
        assertEquals("-1 QQ登录失败，请重试", told.get(4));
        // heard stays empty, so channelLogin never reaches the listener set through
        // setWhaleLoginListener.
        assertTrue(heard.isEmpty());
    }

    @Test
    public void switchAccountLogsInAnotherPlayerAndTellsTheCallback() throws Exception {
        start();
        login(2);
        String first = Ysdk.userInfo.openId;
        final List<String> switched = new ArrayList<String>();
        Whale.WhaleCallBack callBack = new Whale.WhaleCallBack() {
            public void onSucceeded(String message) {
                switched.add("ok " + message);
            }

            public void onFailed(int code, String message) {
                switched.add(code + " " + message);
            }
        };
        YSDKApi.nextLoginPlatform = 2;
        Whale.switchAccount(activity, callBack);
        // Two new heard entries on top of the first login's two: one success without a nickname,
        // then one with it.
        waitFor(() -> heard.size() >= 4);
        assertEquals("OPENID2", last(server.callsTo("account/channel_login")).param("openid"));
        assertTrue(!first.equals(Ysdk.userInfo.openId));
        assertEquals("ok " + Ysdk.userInfo.openId + " Player OPENID2", heard.get(3));
        // The switch callback is told exactly once, with the message "succ".
        assertEquals("[ok succ]", switched.toString());

        // 2004 makes the switch fail with the WeChat failure text, which both the callback and
        // heard's fifth entry receive.
        YSDKApi.nextLoginFlag = 2004;
        Whale.switchAccount(activity, callBack);
        waitFor(() -> switched.size() >= 2);
        assertEquals("-1 微信登录失败，请重试", switched.get(1));
        assertEquals(switched.get(1), heard.get(4));
    }

    @Test
    public void failedLoginsLogOutAndGuestsNeedPlanFive() throws Exception {
        start();
        login(2);
        YSDKApi.nextLoginFlag = 1002;
        // A failed login after a good one adds a third entry and leaves the record at flag 3100.
        login(3);
        assertEquals("-1 QQ登录失败，请重试", heard.get(2));
        assertEquals(3100, recordFlag());

        YSDKApi.nextLoginFlag = 3100;
        login(4);
        assertEquals("-1 您尚未登录或者之前的登录已过期，请重试", heard.get(3));

        YSDKApi.nextLoginFlag = 0;
        YSDKApi.nextLoginPlatform = 7;
        // Without ysdk_login_plan 5, a login on platform 7 leaves the record on platform 1 and
        // tells the listener nothing, so the looper is idled instead of waiting on heard.
        Whale.login(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Ysdk.loginRecord.platform);
        SdkContext.getInstance().setConfigValue("ysdk_login_plan", "5");
        // With plan 5 the same platform is accepted: two more entries, making 6, and a record on
        // platform 7.
        login(6);
        assertEquals(7, Ysdk.loginRecord.platform);

        // With the listener gone, a failing direct YSDKApi.login changes neither the record flag
        // nor heard.
        Ysdk.loginListener = null;
        YSDKApi.nextLoginFlag = 1002;
        YSDKApi.login();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, recordFlag());
        assertEquals(6, heard.size());
    }

    @Test
    public void wakeupsForAnotherPlatformAndLogoutEndTheYsdkLogin() throws Exception {
        start();
        login(2);
        // A platform 1 wake-up with the same openid or with a different one leaves the login held
        // (flag 0). A platform 2 wake-up ends it (3100).
        Whale.onNewIntent(activity, new Intent().putExtra("platform", 1).putExtra("openid", "OPENID1"));
        Whale.onNewIntent(activity, new Intent().putExtra("platform", 1).putExtra("openid", "OTHER"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, recordFlag());
        Whale.onNewIntent(activity, new Intent().putExtra("platform", 2).putExtra("openid", "OPENID1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3100, recordFlag());

        login(4);
        // logout reports "out" as the fifth entry and also drops the record to 3100.
        Whale.logout(activity);
        assertEquals("out", heard.get(4));
        assertEquals(3100, recordFlag());
    }

    @Test
    public void payAsksAPayTokenForTheOrderAndYsdksPageLeavesItUnpaid() throws Exception {
        start();
        login(2);
        PayResult result = pay("gold_60");
        // YSDK's page leaves the order unpaid, which the notify reports as -1, "not paid" and
        // method 64.
        assertEquals("-1 not paid 64", result.code + " " + result.message + " " + result.methodId);
        StubServer.Call call = last(server.callsTo("create_ysdk_pay"));
        // The token request goes to the sandbox pay host, with the order id as app_metadata.
        assertEquals("sandbox.payserver.example", call.host);
        assertEquals(result.orderId, call.param("app_metadata"));
        assertEquals("1450000001 OPENID1 1*60.0*1 60Gold*60Gold openid kp_actoken 1", call.param("appid") + " "
                + call.param("openid") + " " + call.param("payitem") + " " + call.param("goodsmeta") + " "
                + call.param("sessionId") + " " + call.param("sessionType") + " " + call.param("zoneid"));

        // a guest's openkey is its pay token
        SdkContext.getInstance().setConfigValue("ysdk_login_plan", "5");
        YSDKApi.nextLoginPlatform = 7;
        // The guest login under plan 5 adds two more heard entries, making 4.
        login(4);
        UserLoginRet guest = new UserLoginRet();
        YSDKApi.getLoginRecord(guest);
        pay("gold_60");
        call = last(server.callsTo("create_ysdk_pay"));
        // For this guest the openkey sent is the record's payToken, with sessionType st_dummy.
        assertEquals(guest.payToken + " st_dummy", call.param("openkey") + " " + call.param("sessionType"));
    }

    @Test
    public void refusedTokensFailedOrdersAndSwitchPayEndTheChannelPay() throws Exception {
        start();
        login(2);
        // ysdkRet is the code the pay server answers create_ysdk_pay with.
        server.pay.ysdkRet = 1002;
        // A refused token ends the pay as -1 with that code and message. An unknown product ends
        // as -1 with "no such product".
        assertEquals("-1 code:1002 message:pay token refused", pay("gold_60").code + " " + paid.get(0).message);
        assertEquals("-1 no such product", pay("nope").code + " " + paid.get(1).message);
        server.pay.ysdkRet = 1018;
        // Code 1018 comes back as 2001 and also drops the login record to 3100.
        assertEquals("2001 code:1018 message:login expired", pay("gold_60").code + " " + paid.get(2).message);
        assertEquals(3100, recordFlag());

        // Environment 1, an installed WeChat package and switch pay enabled for channel 1001
        // together route the pay to switch pay. It is reported as -1 with method 1004, while a
        // switch pay order is still created.
        SdkConfig.environment = 1;
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        server.switchPay.enabled.add("1001");
        PayResult result = pay("gold_60");
        assertEquals("-1 switch pay 1004", result.code + " " + result.message + " " + result.methodId);
        waitFor(() -> server.switchPay.orders.size() > 0);
    }

    @Test
    public void resumeAfterYsdksPayAsksThePayServerOnce() throws Exception {
        start();
        login(2);
        String orderId = pay("gold_60").orderId;
        // The order is marked paid only after YSDK's page returned unpaid, so only the query made
        // on resume can report success.
        server.pay.markPaid(orderId);
        Whale.onResume(activity);
        waitFor(() -> paid.size() > 1);
        assertEquals("0 paid " + orderId, paid.get(1).code + " " + paid.get(1).message + " " + paid.get(1).orderId);
        Whale.onResume(activity);
        // The sleep and idle give a second query time to show up. Exactly two notifies and one
        // order_status call prove the pending order was asked about once.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, paid.size());
        assertEquals(1, server.callsTo("pay/order_status").size());
    }

    @Test
    public void crashReportsCarryTheChannelsMessageAndNoData() throws Exception {
        start();
        String report = YSDKApi.reportCrash(new IllegalStateException("boom"));
        // The report must hold the exception line, a line with a yyyy-MM-dd HH:mm:ss timestamp,
        // and "0 bytes of data".
        assertTrue(report, report.matches("java.lang.IllegalStateException: boom\nnew Upload extra crashing message for "
                + "bugly on \\d{4}-\\d\\d-\\d\\d [01]\\d:\\d\\d:\\d\\d\n0 bytes of data"));
    }

    @Test
    public void midasH5HandOffClosesItsDialogAndOpensThePage() throws Exception {
        // Set before start so that the Midas helper reports the pay as done. The result is code 0,
        // and the latest dialog is a ProgressDialog that is no longer showing.
        APMidasPayHelper.paid = true;
        start();
        login(2);
        PayResult result = pay("gold_60");
        assertEquals("0 paid", result.code + " " + result.message);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ProgressDialog);
        assertFalse(dialog.isShowing());
    }
}
