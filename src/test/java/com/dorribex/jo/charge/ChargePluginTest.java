/*
 * Tests the pay plugin as reached through Whale: purchases through the pay server, routing to a
 * channel plugin, SMS reporting, gift codes, the exit dialog, and the mapping of purchase results
 * to the codes a game hears. start signs a player in by writing user values into SdkContext,
 * initializes Whale, and waits until the pay plugin knows gold_60. fake puts a
 * java.lang.reflect.Proxy into PluginManager's plugin map, and the proxy records each call by
 * method name in calls. heard collects init and callback strings so that whole sequences can be
 * compared with one toString.
 */
package com.dorribex.jo.charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.dorribex.channel.api.ChannelApi;
import com.dorribex.channel.api.PayApi;
import com.ixlavik.android.Ixlavik;
import com.ixlavik.single.pack.Whale;
import com.ixlavik.single.pack.entity.PayResult;
import com.ixlavik.single.pack.notifier.PayOrderListener;
import com.ixlavik.stub.server.StubServer;
import com.ixlavik.test.TestEnv;
import com.s1.lib.internal.SdkContext;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.interfaces.BasePlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChargePluginTest extends TestEnv {

    /** What a game's pay listener hears; pays the order on the stand-in when asked to. */
    final class Pay implements PayOrderListener {
        /**
         * When true, onCreateOrder marks the new order paid on the test server, so the later
         * notify reports success.
         */
        final boolean pay;
        /**
         * Set only by onCreateOrder, so it stays null when no order was created, as in the
         * login-required case.
         */
        PayResult order;
        PayResult result;

        Pay(boolean pay) {
            this.pay = pay;
        }

        @Override
        public void onCreateOrder(PayResult r) {
            order = r;
            if (pay) {
                // Marking happens inside the create callback, before the plugin learns the order's
                // state. That timing is what makes the paid path reachable.
                server.pay.markPaid(r.orderId);
            }
        }

        @Override
        public void onPayNotify(PayResult r) {
            result = r;
        }

        PayResult await() throws Exception {
            // Blocks until onPayNotify has run at least once. A later notify overwrites result.
            waitFor(() -> result != null);
            return result;
        }
    }

    /**
     * Shared by start's init listener and the tests' callbacks, so "init" is its first entry once
     * start has returned.
     */
    final List<String> heard = new ArrayList<String>();
    /**
     * Keyed by method name, so a second call of the same method replaces the arguments recorded
     * for the first.
     */
    final Map<String, Object[]> calls = new HashMap<String, Object[]>();

    /** A signed-in player's game, initialized; the pay plugin has listed the products. */
    private Activity start(boolean signedIn) throws Exception {
        if (signedIn) {
            // These three values make a signed-in player. Without them the pay server answers code
            // 2000.
            SdkContext.getInstance().putValue("Userid", "42");
            SdkContext.getInstance().putValue("access_token", "token");
            SdkContext.getInstance().putValue("token_secret", "secret");
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Whale.setInitListener(new Whale.WhaleCallBack() {
            public void onSucceeded(String message) {
                heard.add("init");
            }

            public void onFailed(int code, String message) {
                heard.add("init " + code);
            }
        });
        Whale.initialize(activity);
        // Waiting for gold_60 as a payment method ensures the product list has arrived, not just
        // that init succeeded.
        waitFor(() -> heard.contains("init") && payApi().hasPaymentMethod("gold_60"));
        return activity;
    }

    private static PayApi payApi() {
        return (PayApi) PluginManager.getInstance(null).getPlugin("pay");
    }

    /** Puts under name a plugin of type that records its calls, answers boolean queries, throws on showExit. */
    @SuppressWarnings("unchecked")
    private void fake(String name, Class<?> type, boolean answer) throws Exception {
        // BasePlugin is added as a second interface only when type is not BasePlugin itself,
        // because Proxy rejects a repeated interface.
        Object plugin = Proxy.newProxyInstance(type.getClassLoader(), type == BasePlugin.class ? new Class<?>[]{type} : new Class<?>[]{type, BasePlugin.class}, (p, m, args) -> {
            calls.put(m.getName(), args);
            if (m.getName().equals("showExit")) {
                // Throwing lets the exit test show that a dialog still appears when the pay plugin
                // cannot show its own exit screen.
                throw new IllegalStateException("no exit screen");
            }
            // Boolean methods return the given answer and int methods return 0. All other methods
            // return null, which void methods ignore.
            return m.getReturnType() == boolean.class ? answer : m.getReturnType() == int.class ? (Object) 0 : null;
        });
        // Writes straight into the private plugins map of the PluginManager instance, so the proxy
        // replaces whatever was under that name for the rest of the test.
        Field plugins = PluginManager.class.getDeclaredField("plugins");
        plugins.setAccessible(true);
        ((Map<String, Object>) plugins.get(PluginManager.getInstance(null))).put(name, plugin);
    }

    private static void click(int button) {
        // Clicks on the newest dialog, then idles the main looper so the click's effects run
        // before the next step.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dskyPayEndsNotPaidUnlessThePlayerPaysTheOrder() throws Exception {
        Activity activity = start(true);
        Pay unpaid = new Pay(false);
        Whale.dskyPay(activity, "gold_60", "lvl9", unpaid);
        // Unpaid, the notify carries code -1 and "not paid", and it keeps the extra and the order
        // id the order was created with.
        assertEquals(-1, unpaid.await().code);
        assertEquals("not paid", unpaid.result.message);
        assertEquals("lvl9", unpaid.order.extra);
        assertEquals(unpaid.order.orderId, unpaid.result.orderId);
        List<StubServer.Call> orders = server.callsTo("pay/order");
        // The latest order request carries the signed-in Userid, 42, as player_id.
        assertEquals("42", orders.get(orders.size() - 1).param("player_id"));
        assertFalse(Whale.isProductPurchased(activity, "gold_60"));

        int priceRequests = server.callsTo("pay/products").size();
        Pay paid = new Pay(true);
        Whale.dskyPay(activity, "gold_60", paid);
        assertEquals(0, paid.await().code);
        assertEquals(paid.order.orderId, paid.result.orderId);
        // Worked result: a paid order reports code 0, the same order id and method id 64, and the
        // product then counts as purchased.
        assertEquals(64, paid.result.methodId);
        assertTrue(Whale.isProductPurchased(activity, "gold_60"));
        // After a success the plugin is expected to ask for pay/products again, so the test waits
        // for the count to pass the earlier figure.
        waitFor(() -> server.callsTo("pay/products").size() > priceRequests);
    }

    @Test
    public void withoutASignedInPlayerThePayServerAsksForLogin() throws Exception {
        Activity activity = start(false);
        Pay pay = new Pay(true);
        Whale.dskyPay(activity, "gold_60", pay);
        // With no signed-in values, the server answers 2000 before any order exists, so
        // onCreateOrder never runs.
        assertEquals(2000, pay.await().code);
        assertNull(pay.order);
    }

    @Test
    public void channelPayWithoutAChannelPaysThroughThirdPay() throws Exception {
        Activity activity = start(true);
        fake("jo", ChannelApi.class, false);
        // The channel answers false to every boolean query. The operator build then pays online,
        // and callFunction is never called on the channel.
        SdkContext.getInstance().setConfigValue("operator_version", "true");
        Pay paid = new Pay(true);
        Whale.channelPay(activity, "gold_60", paid);
        assertEquals(0, paid.await().code);
        assertEquals(Ixlavik.METHOD_ONLINE, paid.result.methodType);
        Pay unpaid = new Pay(false);
        // This overload passes 0 and the extra string, and the extra ends up on the created order.
        Whale.channelPay(activity, 0, "gold_60", "lvl9", unpaid);
        assertEquals(-1, unpaid.await().code);
        assertEquals("lvl9", unpaid.order.extra);
        assertFalse(calls.containsKey("callFunction"));
    }

    @Test
    public void operatorBuildReportsEachSmsPaymentToTheChannel() throws Exception {
        Activity activity = start(true);
        fake("jo", ChannelApi.class, true);
        SdkContext.getInstance().setConfigValue("operator_version", "true");
        Pay paid = new Pay(true);
        Whale.dskyPay(activity, "gold_60", paid);
        // With the channel answering true, the same operator build's payment comes back as an SMS
        // payment.
        assertEquals(Ixlavik.METHOD_SMS, paid.await().methodType);
        waitFor(() -> calls.containsKey("callFunction"));
        Object[] report = calls.get("callFunction");
        // The report's arguments are: index 1 is 112, index 2 is a map with payType 64 and amount
        // 6.0 for gold_60, and index 3 is an SmsSubmitCallback.
        assertEquals(112, report[1]);
        assertEquals(64, ((Map<?, ?>) report[2]).get("payType"));
        assertEquals(6.0, ((Map<?, ?>) report[2]).get("amount"));
        assertTrue(report[3] instanceof SmsSubmitCallback);

        calls.clear();
        ((ChargePlugin) payApi()).submitSMS(activity, "gold_999", 64);
        waitFor(() -> ShadowLog.getLogsForTag("ChargePlugin").stream().anyMatch(l -> l.msg.startsWith("短代上报获取金额失败")));
        assertEquals(0, calls.size());
    }

    @Test
    public void aProductThePayServerDoesNotSellGoesToTheChannel() throws Exception {
        Activity activity = start(true);
        fake("jo", ChannelApi.class, true);
        int orders = server.callsTo("pay/order").size();
        Whale.dskyPay(activity, "vip", new Pay(false));
        // A product the pay server does not sell is handed to channelPay as its third argument,
        // and no pay/order request is made.
        assertEquals("vip", calls.get("channelPay")[2]);
        assertEquals(orders, server.callsTo("pay/order").size());
    }

    @Test
    public void aGiftCodeFromTheRedeemViewGivesItsProductOnce() throws Exception {
        Activity activity = start(true);
        server.pay.codes.put("GIFT-7", "gold_60");
        Whale.WhaleCallBack callBack = new Whale.WhaleCallBack() {
            public void onSucceeded(String message) {
                heard.add("ok " + message);
            }

            public void onFailed(int code, String message) {
                heard.add(code + " " + message);
            }
        };
        // i runs 2 then 3, the size heard must reach after each use of the code: one entry beyond
        // "init" per redemption.
        for (int i = 2; i < 4; i++) {
            final int answers = i;
            Whale.showRedeemView(activity, callBack);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(dialog).getView()).setText(" GIFT-7 ");
            click(DialogInterface.BUTTON_POSITIVE);
            waitFor(() -> heard.size() == answers);
        }
        Whale.showRedeemView(activity, callBack);
        click(DialogInterface.BUTTON_NEGATIVE);
        // Whole sequence: the first redemption gives gold_60, the repeat is refused with -1, and
        // cancelling the third view reports -2.
        assertEquals("[init, ok gold_60, -1 invalid code, -2 canceled]", heard.toString());
        assertTrue(Whale.isProductPurchased(activity, "gold_60"));
    }

    @Test
    public void exitAsksThroughThePayPluginOrElseTheNormalPlugin() throws Exception {
        Activity activity = start(true);
        fake("jo", ChannelApi.class, false);
        Whale.ExitCallback exit = new Whale.ExitCallback() {
            public void onExitCanceled() {
                heard.add("canceled");
            }

            public void onExitConfirmed() {
                heard.add("confirmed");
            }
        };
        Whale.showExit(activity, exit);
        // With only the channel replaced, Whale's own exit dialog appears, and its positive button
        // confirms.
        click(DialogInterface.BUTTON_POSITIVE);
        fake("pay", PayApi.class, false);
        Whale.showExit(activity, exit);
        // The replaced pay plugin's showExit was tried and threw, yet a dialog appears whose
        // negative button cancels.
        assertTrue(calls.containsKey("showExit"));
        click(DialogInterface.BUTTON_NEGATIVE);
        fake("dlog", BasePlugin.class, false);
        // With dlog replaced, the test expects one invoke call whose first argument is "onExit".
        Whale.onEixt(activity);
        assertEquals("[init, confirmed, canceled]", heard.toString());
        assertEquals("onExit", calls.get("invoke")[0]);
    }

    @Test
    public void purchaseCodesBecomeTheGamesPayCodes() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChargePlugin plugin = (ChargePlugin) payApi();
        Pay pay = new Pay(false);
        // All three handlers share one pay listener, so each result overwrites pay.result and the
        // checks always read the latest.
        Ixlavik.OrderCreatedCallback[] handlers = {new OrderCompletionHandler(plugin, pay, "gold_60", activity),
                new SmsOrderCompletionHandler(plugin, activity, "gold_60", pay), new OrderCallback(plugin, activity, "gold_60", pay)};
        for (Ixlavik.OrderCreatedCallback handler : handlers) {
            // Each row is status, message and expected code: status 3 gives -2, status 2 with
            // "Need Login" gives 2000, and status 2 with "not paid" gives -1. In every case the
            // order id P1 passes through.
            for (Object[] c : new Object[][]{{3, "x", -2}, {2, "Need Login", 2000}, {2, "not paid", -1}}) {
                handler.onPurchaseCompleted(new Ixlavik.PurchaseCallback2.PurchaseResult((Integer) c[0], (String) c[1], "gold_60", 64, 1, "P1"));
                assertEquals(c[2], pay.result.code);
                assertEquals("P1", pay.result.orderId);
            }
        }
    }
}
