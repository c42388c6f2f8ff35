/*
 * Tests the "switch" pay plugin against the stub server: whether isSwatchPay reports switch pay as
 * available, and how pay places an order and opens its deep link. Before each test, production()
 * stores a consumer key and secret and a player token and secret in SdkContext, then fetches the
 * plugin. Every request the plugin sends can then be checked by assertSigned, which rebuilds the
 * HMAC-SHA1 signature from the parameters the server received. isSwatchPay turns the plugin's
 * callback into a blocking call by polling with waitFor. Tests count recorded calls to tell
 * whether the plugin reached the server at all.
 */
package com.ixlavik.lingdo.payh5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.util.Base64;

import com.dorribex.channel.api.SwitchPayPlugin;
import com.dsstate.v2.DsStateV2API;
import com.ixlavik.lingdo.utilities.basic.net.okhttp.HttpManager;
import com.ixlavik.stub.server.StubServer;
import com.ixlavik.test.TestEnv;
import com.s1.lib.config.SdkConfig;
import com.s1.lib.internal.SdkContext;
import com.s1.lib.oauth.OAuthUtils;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class SwitchPluginTest extends TestEnv {

    /**
     * Path under which the stub server records the availability check; tests compare how many
     * calls it holds before and after.
     */
    private static final String CHECK = "channelCheckBeforePay";

    private SwitchPayPlugin plugin;

    @Before
    public void production() {
        // TestEnv writes 1 here only after a test, so setting it now makes the first test run
        // under the same value as the rest.
        SdkConfig.environment = 1;
        SdkContext store = SdkContext.getInstance();
        // These four values are what assertSigned expects: key and token in the header, both
        // secrets as the signing keys.
        store.setConfigValue("consumer_key", "example-key");
        store.setConfigValue("consumer_secret", "example-secret");
        store.putValue("access_token", "player-token");
        store.putValue("token_secret", "player-secret");
        // TestEnv clears the manager's instance after each test, so each test gets a manager and
        // plugin built afresh from this config.
        plugin = (SwitchPayPlugin) PluginManager.getInstance(null).getPlugin("switch");
    }

    /**
     * Registers a package named com.tencent.mm with Robolectric's package manager; without it the
     * check answers ERROR and sends no request.
     */
    private static void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    private PluginResult.Status isSwatchPay() throws Exception {
        // One-element array so the anonymous handler can hand its result out; waitFor throws after
        // ten seconds if the handler is never called.
        final PluginResult[] result = new PluginResult[1];
        plugin.isSwatchPay(new PluginResultHandler() {
            @Override
            public void onHandlePluginResult(PluginResult r) {
                result[0] = r;
            }
        });
        waitFor(() -> result[0] != null);
        return result[0].getStatus();
    }

    private static StubServer.Call last(List<StubServer.Call> calls) {
        // Needs a non-empty list, or get throws IndexOutOfBoundsException.
        return calls.get(calls.size() - 1);
    }

    /** The OAuth header: the game's key, the player's token, and the HMAC-SHA1 signature of the request. */
    private static void assertSigned(StubServer.Call call, String method, String url) throws Exception {
        // The four header fields are joined so that a single assertEquals reports every one that
        // differs.
        assertEquals("example-key player-token HMAC-SHA1 1.0", call.oauth("oauth_consumer_key") + " " + call.oauth("oauth_token")
                + " " + call.oauth("oauth_signature_method") + " " + call.oauth("oauth_version"));
        long time = Long.parseLong(call.oauth("oauth_timestamp"));
        // The timestamp is in seconds and must lie within a minute of the test's clock.
        assertTrue(Math.abs(time - System.currentTimeMillis() / 1000) < 60 && !call.oauth("oauth_nonce").isEmpty());
        // The received parameters, sorted by name, plus every OAuth field but the signature and
        // the timestamp, which the loop adds.
        TreeMap<String, String> signed = new TreeMap<String, String>(call.params);
        for (String name : new String[]{"oauth_consumer_key", "oauth_token", "oauth_signature_method", "oauth_nonce", "oauth_version"}) {
            signed.put(name, call.oauth(name));
        }
        List<String> signatures = new ArrayList<String>();
        for (long t = time; t <= time + 1; t++) { // the signed timestamp is read a moment after the header's
            signed.put("oauth_timestamp", String.valueOf(t));
            // With a header timestamp of 1000, signatures for 1000 and 1001 are computed, and
            // either may match.
            signatures.add(OAuthUtils.sign(method, url, signed, "example-secret", "player-secret"));
        }
        assertTrue(signatures.contains(call.oauth("oauth_signature")));
    }

    @Test
    public void switchPayIsOnForTheGamesChannel() throws Exception {
        installWeChat();
        // The stub answers yes only for channel ids in this set; the plugin sends 1001 as
        // channel_id, as the next lines check.
        server.switchPay.enabled.add("1001");
        assertEquals(PluginResult.Status.OK, isSwatchPay());
        StubServer.Call call = last(server.callsTo(CHECK));
        assertEquals("GET sdkpay.vendor.example 1001", call.method + " " + call.host + " " + call.param("channel_id"));
        assertSigned(call, "GET", "http://sdkpay.vendor.example/channelCheckBeforePay");
    }

    @Test
    public void switchPayIsOffWithoutWeChatForOtherChannelsAndOffline() throws Exception {
        server.switchPay.enabled.add("1001");
        // Baseline count; every later check is measured against it.
        int calls = server.callsTo(CHECK).size();
        // WeChat is not installed, so the plugin answers ERROR without asking the server, and the
        // count stays the same.
        assertEquals(PluginResult.Status.ERROR, isSwatchPay());
        assertEquals(calls, server.callsTo(CHECK).size());

        installWeChat();
        server.switchPay.enabled.clear();
        // WeChat is present but the channel is not enabled: exactly one request is sent, and the
        // answer is ERROR.
        assertEquals(PluginResult.Status.ERROR, isSwatchPay());
        assertEquals(calls + 1, server.callsTo(CHECK).size());

        server.switchPay.enabled.add("1001");
        String port = System.getProperty("http.proxyPort");
        // A port bound and then freed has no listener, so a proxy on that port refuses the
        // connection and the request never reaches the server.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        // Pooled connections are dropped so that the next request must open a new connection
        // through the changed proxy port.
        HttpManager.getClient().connectionPool().evictAll();
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        try {
            assertEquals(PluginResult.Status.ERROR, isSwatchPay());
        } finally {
            // Restored in finally so that later tests reach the server even if the assertion
            // fails.
            System.setProperty("http.proxyPort", port);
        }
        assertEquals(calls + 1, server.callsTo(CHECK).size());
    }

    @Test
    public void payOpensTheDeepLinkOfTheCreatedOrder() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Map<Object, Object> order = new HashMap<Object, Object>();
        order.put("identifier", "gold_60");
        order.put("order.id", "G1");
        order.put("price", 6f);
        order.put("extra", "x");
        order.put("name", "Gold");
        // Cleared so that indexes 0 to 3 refer only to this test's events.
        DsStateV2API.events.clear();
        plugin.pay(activity, order, null);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertSigned(last(server.callsTo("app/createOrder")), "POST", "http://pay.vendor.example/app/createOrder");
        // The data parameter is Base64 of UTF-8 JSON; the order id G1 and payMethod 1001 must
        // appear in it.
        String data = new String(Base64.decode(last(server.callsTo("app/createOrder")).param("data"), Base64.DEFAULT), "UTF-8");
        assertTrue(data.contains("\"outOrderNo\":\"G1\"") && data.contains("\"payMethod\":\"1001\""));
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString().startsWith("weixin://wap/pay?orderNo=H5"));
        waitFor(() -> DsStateV2API.events.size() >= 2);
        assertTrue(DsStateV2API.events.toString(), DsStateV2API.events.get(0).contains("pay_status_switch")
                && DsStateV2API.events.get(1).contains("pay_status_switch"));

        // an order refused in the answer's body is reported as a failed order, and nothing opens
        server.switchPay.refusal = "product off sale";
        plugin.pay(activity, order, null);
        // The refused order adds two more events, so the fourth one is its outcome.
        waitFor(() -> DsStateV2API.events.size() >= 4);
        assertTrue(DsStateV2API.events.get(3), DsStateV2API.events.get(3).contains("pay_status_switch 2 "));
        // getNextStartedActivity already took the first intent off the queue, so null here means
        // the refused order started none.
        assertTrue(shadowOf(activity).peekNextStartedActivity() == null);
    }
}
