/*
 * Runs one purchase through the YSDK route: pay picks a method id, createOrder asks Ixlavik for a
 * server order, and on success the order either goes to the switch plugin or on to
 * requestPayToken. requestPayToken turns the YSDK login record into user parameters, and
 * requestPayTokenWithCallback sends them with the order as a GET query to the pay server. A ret of
 * 0 with url_params leads to buyGoods, which opens the YSDK purchase and marks an order pending
 * for checkPendingOrder. Order id, extra, creation time and identifier are static, so each
 * PayResult from notifyPayResult carries the latest order's values.
 */
package com.dorribex.payment.ysdk;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.ixlavik.android.Ixlavik;
import com.google.gson.JsonObject;
import com.ixlavik.single.pack.entity.PayResult;
import com.ixlavik.single.pack.notifier.PayOrderListener;
import com.ixlavik.single.pack.notifier.PayResultListener;
import com.dorribex.channel.api.SwitchPayPlugin;
import com.s1.lib.internal.SdkContext;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.RequestHelper;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.util.LogUtil;
import com.s1.lib.util.OrderChecker;
import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.user.UserLoginRet;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YsdkPayment {
    private static final String TAG = "YsdkPay";
    /**
     * Per-order data copied from the Ixlavik order callback; requestPayToken, the query builders
     * and the switch plugin all read their order fields from here.
     */
    Map<String, Object> payParams = new HashMap<String, Object>();
    static PayResultListener payListener;
    static String identifier;
    /**
     * Cleared by buyGoods before the YSDK purchase starts.
     */
    static boolean payInProgress;
    /**
     * Set after each buyGoods call and cleared by checkPendingOrder, so one purchase leads to at
     * most one OrderChecker call.
     */
    static boolean orderPending;
    /**
     * Copied from result.payment "created" in onOrderCreated, or 0 when that map is absent; sent
     * with every PayResult and to OrderChecker.
     */
    static long orderCreatedTime;
    static String orderId = "";
    static String payExtra = "";
    SwitchPayPlugin switchPlugin;
    /**
     * Filled with putAll from payParams on each created order, so it also keeps keys from earlier
     * orders; only the switch plugin receives it.
     */
    HashMap<Object, Object> switchPayParams = new HashMap<Object, Object>();
    long payTokenTime;
    long payTokenResultTime;
    long buyGoodsTime;
    long buyGoodsResultTime;
    long startTime;
    long orderCreatedAt;
    long failTime;

    /**
     * Runs only after the pay server returned ret 0 and non-empty url_params; reports pay_status 6
     * with identifier and order id before handing url_params and orderKey to YSDK.
     */
    private void buyGoods(String url_params, String orderKey, PayResultListener payResultListener) {
        payInProgress = false;
        JsonObject params = new JsonObject();
        params.addProperty("key0", identifier);
        params.addProperty("key1", orderId);
        reportEvent("op_event_id_pay", "pay_status", "6", params.toString());
        YSDKApi.buyGoods("1", url_params, null, orderKey, new BuyGoodsCallback(this, payResultListener));
        // Set after the call is made, so a later checkPendingOrder sends this order to
        // OrderChecker whatever BuyGoodsCallback receives.
        orderPending = true;
    }

    /**
     * Does nothing unless buyGoods has run since the last check.
     */
    public void checkPendingOrder(final Activity activity) {
        Log.i("YsdkPay", "order:" + orderPending);
        if (orderPending) {
            // The flag is cleared before the check starts, so a second call before OrderChecker
            // answers does not start another check.
            orderPending = false;
            // Uses the static creation time and order id from the last onOrderCreated and the
            // method id chosen in pay, as a string such as "64".
            OrderChecker.checkOrder(activity, orderCreatedTime, orderId, String.valueOf(DynamicPayment.methodId),
                    new OrderCheckCallback(this));
        }
    }

    /**
     * Called from onOrderCreated with the filled payParams; keeps identifier and listener in
     * statics so callbacks and notifyPayResult can reach them.
     */
    public void requestPayToken(final Map<String, Object> payParams, final PayResultListener payResultListener) {
        identifier = (String) payParams.get("identifier");
        payListener = payResultListener;
        Map<String, Object> userParams = new HashMap<String, Object>();
        UserLoginRet ret = new UserLoginRet();
        YSDKApi.getLoginRecord(ret);
        // With both open_id and an access token, the access token becomes openkey in the query,
        // except for guests. A guest, or a record without both, stores the pay token as openkey;
        // without both, the session is always hy_gameid/st_dummy.
        if (!TextUtils.isEmpty(ret.open_id) && !TextUtils.isEmpty(ret.getAccessToken())) {
            LogUtil.d("YsdkPay", "ret info: platform " + ret.platform);
            userParams.put("open_id", ret.open_id);
            userParams.put("access_token", ret.getAccessToken());
            userParams.put("pf", ret.pf);
            userParams.put("pf_key", ret.pf_key);
            userParams.put("platform", ret.platform);
            userParams.put("pay_token", ret.getPayToken());

            // When both tokens exist and platform is none of 1, 2 or 7, no session_id or
            // session_type is stored, so the query gets the text "null" for them.
            if (ret.platform == 1) {
                userParams.put("session_id", "openid");
                userParams.put("session_type", "kp_actoken");
            } else if (ret.platform == 2) {
                userParams.put("session_id", "hy_gameid");
                userParams.put("session_type", "wc_actoken");
            } else if (ret.platform == 7) {
                LogUtil.d("YsdkPay", "userParams: " + userParams.keySet());
                userParams.put("session_id", "hy_gameid");
                userParams.put("session_type", "st_dummy");
                userParams.put("openkey", ret.getPayToken());
            }
        } else {
            userParams.put("open_id", ret.open_id);
            userParams.put("pf", ret.pf);
            userParams.put("pf_key", ret.pf_key);
            userParams.put("platform", ret.platform);
            userParams.put("session_id", "hy_gameid");
            userParams.put("session_type", "st_dummy");
            userParams.put("openkey", ret.getPayToken());
        }
        LogUtil.d("YsdkPay", "userParams: " + userParams.keySet());
        LogUtil.d("YsdkPay", "ret  params:    has access token: " + !TextUtils.isEmpty(ret.getAccessToken())
                + "\thas pay token: "
                + !TextUtils.isEmpty(ret.getPayToken()));
        // Key passed to YSDK as game_id, an underscore, then order.id; with game_id "g1" and order
        // "A9" it is "g1_A9", and "null_A9" when the order had no result.payment map.
        String orderKey = (String) payParams.get("game_id")
                + "_" + (String) payParams.get("order.id");
        //请求密钥
        RequestCallback callback = new RequestCallback() {

            // Reads the pay server reply as JSON: ret 0 gives url_params for buyGoods, ret 1018
            // logs the user out and reports code 2001, any other ret reports -1; each failure
            // first sends pay_status 10.
            @Override
            public void onSuccess(Object object) {
                LogUtil.d(TAG, "getYsdkPayToken onSuccess:" + object.toString());
                String url_params = null;
                try {
                    JSONObject resultJB = new JSONObject(object.toString());
                    int ret = resultJB.getInt("ret"); // 错误码
                    if (ret == 0) {
                        url_params = resultJB.getString("url_params");
                    } else if (1018 == ret) {
                        String msg = resultJB.getString("msg");//错误信息
                        msg = TextUtils.isEmpty(msg) ? "get pay token failed" : msg;
                        Ysdk.ySdkLogout();
                        String errorDesc = "code:" + ret + " message:" + msg;
                        JsonObject params = new JsonObject();
                        params.addProperty("key0", identifier);
                        params.addProperty("key1", orderId);
                        params.addProperty("key2", ret);
                        params.addProperty("key3", errorDesc);
                        reportEvent("op_event_id_pay", "pay_status", "10", params.toString());
                        // Only this branch uses 2001; every other pay-token failure in this class
                        // reports -1.
                        notifyPayResult(2001, errorDesc, identifier, payResultListener);
                    } else {
                        String msg = resultJB.getString("msg");//错误信息
                        msg = TextUtils.isEmpty(msg) ? "get pay token failed" : msg;
                        String errorDesc = "code:" + ret + " message:" + msg;
                        JsonObject params = new JsonObject();
                        params.addProperty("key0", identifier);
                        params.addProperty("key1", orderId);
                        params.addProperty("key2", ret);
                        params.addProperty("key3", errorDesc);
                        reportEvent("op_event_id_pay", "pay_status", "10", params.toString());
                        notifyPayResult(-1, errorDesc, identifier, payResultListener);
                    }
                } catch (Exception e) {
                    // Covers a reply that is not JSON or lacks "ret", "url_params" or "msg"; the
                    // exception message is both the event detail and the listener message.
                    e.printStackTrace();
                    JsonObject params = new JsonObject();
                    params.addProperty("key0", identifier);
                    params.addProperty("key1", orderId);
                    params.addProperty("key2", e.getMessage());
                    reportEvent("op_event_id_pay", "pay_status", "10", params.toString());
                    notifyPayResult(-1, e.getMessage(), identifier, payResultListener);
                    // Returning here keeps the url_params check below from running after a
                    // failure.
                    return;
                }
                // A ret of 0 with an empty url_params ends here with no listener call and no
                // event.
                if (!TextUtils.isEmpty(url_params)) {
                    buyGoods(url_params, orderKey, payResultListener);
                }
            }

            @Override
            public void onFail(ServerError error) {
                LogUtil.d(TAG, "onFail:" + error.err_code + "msg:" + error.err_detail);
                notifyPayResult(-1, "get pay token failed",
                        identifier, payResultListener);
            }
        };
        requestPayTokenWithCallback(userParams, payParams, callback);
    }

    /**
     * The methodId argument is not read; the method id comes from the switch check and is stored
     * in DynamicPayment.methodId before createOrder reads it.
     */
    public void pay(final Activity activity, int methodId, final String productId, final String callbackInfo,
                    final PayResultListener payResultListener) {
        LogUtil.d(TAG, "payWithCreateOrder productId :" + productId + "----extral:" + callbackInfo);

        // Without the switch plugin class on the class path, method id 64 is used and no plugin
        // call is made.
        if (!isSwitchPluginAvailable()) {
            LogUtil.d("YsdkPay", "1");
            DynamicPayment.methodId = 64;
            createOrder(activity, productId, callbackInfo, false, payResultListener);
        } else {
            LogUtil.d("YsdkPay", "2");
            // The "switch" plugin is fetched and kept in a field, because onOrderCreated needs it
            // again to start the switch payment.
            switchPlugin = (SwitchPayPlugin) PluginManager.getInstance(null).getPlugin("switch");
            switchPlugin.isSwatchPay(new PluginResultHandler() {

                @Override
                public void onHandlePluginResult(PluginResult result) {
                    boolean isSwitchPay = false;
                    // Only an OK status selects 1004 and the switch route; any other status falls
                    // back to 64 and the YSDK route.
                    if (result.getStatus() == PluginResult.Status.OK) {
                        DynamicPayment.methodId = 1004;
                        isSwitchPay = true;
                    } else {
                        DynamicPayment.methodId = 64;
                        isSwitchPay = false;
                    }
                    LogUtil.d(TAG, "methodId:" + DynamicPayment.methodId);
                    createOrder(activity, productId, callbackInfo, isSwitchPay, payResultListener);
                }
            });
        }
    }

    public void createOrder(final Activity activity, final String productId, final String extraInfo, final boolean isSwitchPay,
                            final PayResultListener payResultListener) {
        // Start of the order timing; onOrderCreated and onFailed subtract it to get key3 in
        // milliseconds.
        startTime = System.currentTimeMillis();
        JsonObject params = new JsonObject();
        params.addProperty("key0", productId);
        reportEvent("op_event_id_pay", "pay_status", "1", params.toString());
        Ixlavik.createOrder(activity, DynamicPayment.methodId, productId, extraInfo, null,
                null, 1f, new Ixlavik.OrderCallback() {

                    @Override
                    public void onOrderCreated(Map<String, Object> p) {
                        LogUtil.d(TAG, "payWithCreateOrder payParams:" + p);
                        payParams.put("id", p.get("id"));
                        payParams.put("game.name", p.get("game.name"));
                        payParams.put("identifier", p.get("identifier"));
                        payParams.put("order.price", p.get("order.price"));
                        payParams.put("order.id", p.get("order.id"));
                        payParams.put("name", p.get("name"));
                        payParams.put("price", p.get("price"));
                        payParams.put("extra", p.get("extra"));

                        // "result.payment" is a nested map; its game_id and player_id feed
                        // orderKey and the optional zone suffix in the pay query.
                        final Map<String, Object> result = (Map<String, Object>) p.get("result.payment");
                        if (result != null) {
                            payParams.put("game_id", result.get("game_id"));
                            payParams.put("player.id", result.get("player_id"));
                        }

                        // An order without "result.payment" has no creation time: 0.
                        orderCreatedTime = result != null ? (Long) result.get("created") : 0L;

                        // Order id and extra are static, so a later order replaces them for every
                        // notifyPayResult call.
                        orderId = (String) p.get("order.id");
                        payExtra = extraInfo;
                        orderCreatedAt = System.currentTimeMillis();

                        JsonObject params = new JsonObject();
                        params.addProperty("key0", productId);
                        params.addProperty("key1", orderId);
                        params.addProperty("key2", DynamicPayment.methodId);
                        // Elapsed milliseconds since createOrder started: a start of 1000 and
                        // creation at 1350 gives 350.
                        params.addProperty("key3", orderCreatedAt - startTime);
                        reportEvent("op_event_id_pay", "pay_status", "3", params.toString());
                        // A listener that is not a PayOrderListener throws ClassCastException
                        // here, and a null one a NullPointerException; both are caught and only
                        // logged, so the payment still goes on.
                        try {
                            ((PayOrderListener) payResultListener).onCreateOrder(new PayResult(0, "order",
                                    productId, DynamicPayment.methodId, 1, orderId, payExtra, orderCreatedTime));
                            LogUtil.d(TAG, "PayOrderListener");
                        } catch (Exception e) {
                            LogUtil.d(TAG, "PayResultListener");
                        }
                        switchPayParams.putAll(payParams);
                        // On the switch route the listener gets -1 "switch pay" as soon as the
                        // plugin is called; the YSDK token request does not run.
                        if (isSwitchPay) {
                            switchPlugin.pay(activity, switchPayParams, null);
                            LogUtil.d(TAG, "switch pay");
                            notifyPayResult(-1, "switch pay", productId, payResultListener);
                        } else {
                            requestPayToken(payParams, payResultListener);
                        }
                    }

                    @Override
                    public void onFailed(String error) {
                        // Sends pay_status 2 with the error and elapsed time, then reports -1 with
                        // the error to the listener.
                        failTime = System.currentTimeMillis();
                        JsonObject params = new JsonObject();
                        params.addProperty("key0", productId);
                        params.addProperty("key1", error);
                        params.addProperty("key2", DynamicPayment.methodId);
                        params.addProperty("key3", failTime - startTime);
                        reportEvent("op_event_id_pay", "pay_status", "2", params.toString());
                        notifyPayResult(-1, error, productId, payResultListener);
                    }
                });
    }

    /**
     * A null listener gets nothing; method id, order id, extra and creation time come from
     * statics, not from the caller.
     */
    static void notifyPayResult(int code, String msg, String productId, PayResultListener payResultListener) {
        if (payResultListener != null) {
            payResultListener.onPayNotify(new PayResult(code, msg, productId, DynamicPayment.methodId,
                    1, orderId, payExtra, orderCreatedTime));
        }
    }


    /**
     * Finds the "dlog" plugin each time and calls its CustomEventSdk method by reflection with the
     * four strings; the GameUid in the log line comes from SdkContext.
     */
    private static void reportEvent(String eventId, String param, String value, String extra) {
        LogUtil.d(TAG, "CustomEvent inside eventID:" + eventId + ", param:" + param + ", value:" + value
                + ", extra:" + extra + " ,GameUid:" + (String) SdkContext.getInstance().getValue("GameUid"));
        PluginManager.getInstance(null).getPlugin("dlog")
                .invoke("CustomEventSdk", new Class[]{String.class, String.class, String.class, String.class},
                        new Object[]{eventId, param, value, extra});
    }


    private void requestPayTokenWithCallback(Map<String, Object> userParams, Map<String, Object> orderParams, RequestCallback callback) {
        // Any environment other than 1 uses the sandbox URL and also puts Midas into its test
        // environment with logging on.
        String str_url_pay = com.s1.lib.config.SdkConfig.environment != 1 ?
                "http://sandbox.payserver.example:81/create_ysdk_pay" : "https://payserver.example:443/create_ysdk_pay";
        if (com.s1.lib.config.SdkConfig.environment != 1) {
            APMidasPayAPI.setEnv("test");
            APMidasPayAPI.setLogEnable(true);
        }
        // order.price wins over price whenever the key is present, even with a null value; either
        // value must be a Float for the cast.
        Float priceMoney = (Float) orderParams.get("price");
        if (orderParams.containsKey("order.price")) {
            priceMoney = (Float) orderParams.get("order.price");
        }
        // Price is multiplied by ten before use, so 6.0 becomes "60.0" and payitem becomes
        // "<id>*60.0*1" (id, unit price, count).
        priceMoney = 10 * priceMoney;
        String price = String.valueOf(priceMoney);
        String payitem = (String) orderParams.get("id") + "*" + price + "*" + "1";
        String goodsmeta = (String) orderParams.get("name");
        // Plus signs become dots and the name is doubled with "*": "Gold Pack+1" becomes "Gold
        // Pack.1*Gold Pack.1", then "GoldPack.1*GoldPack.1" after the whitespace pass.
        if (goodsmeta.contains("+")) {
            goodsmeta = goodsmeta.replace("+", ".");
        }
        goodsmeta = goodsmeta + "*" + goodsmeta;
        if (!TextUtils.isEmpty(goodsmeta)) {
            // The \s* alternative also matches spaces, tabs and line breaks, so replaceAll removes
            // all whitespace; its empty matches insert nothing.
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(goodsmeta);
            goodsmeta = m.replaceAll("");
        }
        String mOfferID = SdkContext.getInstance().getConfigValue("msdk_offer_id");//yybappid


        String pv = SdkContext.getInstance().getConfigValue("ysdk_params_type");//请求参数类型
        if (TextUtils.isEmpty(pv)) {
            pv = "1";
        }

        UserLoginRet ret = new UserLoginRet();
        YSDKApi.getLoginRecord(ret);
        String str_v = SdkContext.getInstance().getConfigValue("ysdk_is_v");
        // When the flag is "true" the player id is added to the zone, so zoneid=1 becomes
        // zoneid=1_12345 for player 12345.
        if (str_v.equals("true")) {
            str_v = "_" + (String) orderParams.get("player.id");
        } else {
            str_v = "";
        }
        String concat;
        //item 字段规则：商品Id*商品单价*商品数量
        if (ret.platform == 7) {
            //游客
            concat = "app_metadata=" + orderParams.get("order.id") + "&appid="
                    + mOfferID + "&goodsmeta=" + goodsmeta + "&p_v=" + pv + "&openid="
                    + (String) userParams.get("open_id") + "&openkey="
                    + (String) userParams.get("openkey") + "&pay_token="
                    + (String) userParams.get("pay_token")
                    + "&payitem=" + payitem + "&pf="
                    + (String) userParams.get("pf") + "&pfkey="
                    + (String) userParams.get("pf_key")
                    + "&sessionId=" + (String) userParams.get("session_id")
                    + "&sessionType=" + (String) userParams.get("session_type")
                    + "&zoneid=1" + str_v;
        } else {
            concat = "app_metadata=" + orderParams.get("order.id") + "&appid="
                    + mOfferID + "&goodsmeta=" + goodsmeta + "&p_v=" + pv + "&openid="
                    + (String) userParams.get("open_id") + "&openkey="
                    + (String) userParams.get("access_token") + "&pay_token="
                    + (String) userParams.get("pay_token")
                    + "&payitem=" + payitem + "&pf="
                    + (String) userParams.get("pf") + "&pfkey="
                    + (String) userParams.get("pf_key")
                    + "&sessionId=" + (String) userParams.get("session_id")
                    + "&sessionType=" + (String) userParams.get("session_type")
                    + "&zoneid=1" + str_v;
        }
        if(Ysdk.loginRecord.loginType == 202){//客户端微信登陆添加参数
            concat += "&weixin=1";
        }
        LogUtil.d(TAG, "pay token request, order: " + orderParams.get("order.id"));
        // The query is sent as built, with no encoding step in this method; PayTokenCallback wraps
        // the caller's callback, which then gets the reply in onSuccess or onFail.
        RequestHelper.request("GET", str_url_pay + "?" + concat, null, 16781569, null, new PayTokenCallback(this, callback));
    }


    /**
     * Probes for the switch plugin class with the class loader of this class.
     */
    private static boolean isSwitchPluginAvailable() {
        boolean enableSwitch = false;
        try {
            //指定class loader
            ClassLoader loader = YsdkPayment.class.getClassLoader();
            // Passing false loads the class without running its static initializers; any
            // Throwable, such as ClassNotFoundException or a linkage error, gives false.
            Class.forName("com.ixlavik.lingdo.payh5.SwitchPlugin", false, loader);
            enableSwitch = true;
        } catch (Throwable e) {
            enableSwitch = false;
        }
        LogUtil.d(TAG, "isEnableSwitch :" + enableSwitch);

        return enableSwitch;
    }


    /**
     * 构建请求参数
     */
    private static String buildPayUrlParams(Map<String, Object> userParams, Map<String, Object> orderParams) {
        // Builds the same query string as requestPayTokenWithCallback from the same price,
        // goodsmeta, config and login rules, but returns it without a URL, test setup or request.
        Float priceMoney = (Float) orderParams.get("price");
        if (orderParams.containsKey("order.price")) {
            priceMoney = (Float) orderParams.get("order.price");
        }
        priceMoney = 10 * priceMoney;
        String price = String.valueOf(priceMoney);
        String payitem = (String) orderParams.get("id") + "*" + price + "*" + "1";
        String goodsmeta = (String) orderParams.get("name");
        if (goodsmeta.contains("+")) {
            goodsmeta = goodsmeta.replace("+", ".");
        }
        goodsmeta = goodsmeta + "*" + goodsmeta;
        if (!TextUtils.isEmpty(goodsmeta)) {
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(goodsmeta);
            goodsmeta = m.replaceAll("");
        }
        String mOfferID = SdkContext.getInstance().getConfigValue("msdk_offer_id");//yybappid

        String pv = SdkContext.getInstance().getConfigValue("ysdk_params_type");//请求参数类型
        if (TextUtils.isEmpty(pv)) {
            pv = "1";
        }
        UserLoginRet ret = new UserLoginRet();
        YSDKApi.getLoginRecord(ret);
        String str_v = SdkContext.getInstance().getConfigValue("ysdk_is_v");
        if (str_v.equals("true")) {
            str_v = "_" + (String) orderParams.get("player.id");
        } else {
            str_v = "";
        }
        String concat;
        //item 字段规则：商品Id*商品单价*商品数量
        if (ret.platform == 7) {
            //游客
            concat = "app_metadata=" + orderParams.get("order.id") + "&appid="
                    + mOfferID + "&goodsmeta=" + goodsmeta + "&p_v=" + pv + "&openid="
                    + (String) userParams.get("open_id") + "&openkey="
                    + (String) userParams.get("openkey") + "&pay_token="
                    + (String) userParams.get("pay_token")
                    + "&payitem=" + payitem + "&pf="
                    + (String) userParams.get("pf") + "&pfkey="
                    + (String) userParams.get("pf_key")
                    + "&sessionId=" + (String) userParams.get("session_id")
                    + "&sessionType=" + (String) userParams.get("session_type")
                    + "&zoneid=1" + str_v;
        } else {
            concat = "app_metadata=" + orderParams.get("order.id") + "&appid="
                    + mOfferID + "&goodsmeta=" + goodsmeta + "&p_v=" + pv + "&openid="
                    + (String) userParams.get("open_id") + "&openkey="
                    + (String) userParams.get("access_token") + "&pay_token="
                    + (String) userParams.get("pay_token")
                    + "&payitem=" + payitem + "&pf="
                    + (String) userParams.get("pf") + "&pfkey="
                    + (String) userParams.get("pf_key")
                    + "&sessionId=" + (String) userParams.get("session_id")
                    + "&sessionType=" + (String) userParams.get("session_type")
                    + "&zoneid=1" + str_v;
        }
        if(Ysdk.loginRecord.loginType == 202){//客户端微信登陆添加参数
            concat += "&weixin=1";
        }
        LogUtil.d(TAG, "pay token request, order: " + orderParams.get("order.id"));

        return concat;
    }

    /**
     * Builds the same user parameter map as the start of requestPayToken from a fresh login
     * record, including the guest openkey and the fallback session values.
     */
    private static Map<String, Object> buildUserParams() {
        Map<String, Object> userParams = new HashMap<String, Object>();
        UserLoginRet ret = new UserLoginRet();
        YSDKApi.getLoginRecord(ret);
        if (!TextUtils.isEmpty(ret.open_id) && !TextUtils.isEmpty(ret.getAccessToken())) {
            LogUtil.d(TAG, "ret info: platform " + ret.platform);
            userParams.put("open_id", ret.open_id);
            userParams.put("access_token", ret.getAccessToken());
            userParams.put("pf", ret.pf);
            userParams.put("pf_key", ret.pf_key);
            userParams.put("platform", ret.platform);
            userParams.put("pay_token", ret.getPayToken());

            if (ret.platform == 1) {
                userParams.put("session_id", "openid");
                userParams.put("session_type", "kp_actoken");
            } else if (ret.platform == 2) {
                userParams.put("session_id", "hy_gameid");
                userParams.put("session_type", "wc_actoken");
            } else if (ret.platform == 7) {
                LogUtil.d(TAG, "userParams: " + userParams.keySet());
                userParams.put("session_id", "hy_gameid");
                userParams.put("session_type", "st_dummy");
                userParams.put("openkey", ret.getPayToken());
            }
        } else {
            userParams.put("open_id", ret.open_id);
            userParams.put("pf", ret.pf);
            userParams.put("pf_key", ret.pf_key);
            userParams.put("platform", ret.platform);
            userParams.put("session_id", "hy_gameid");
            userParams.put("session_type", "st_dummy");
            userParams.put("openkey", ret.getPayToken());
        }
        // Only the key set is logged, not the token values.
        LogUtil.d(TAG, "userParams: " + userParams.keySet());
        LogUtil.d(TAG, "ret  params:    has access token: " + !TextUtils.isEmpty(ret.getAccessToken())
                + "\thas pay token: "
                + !TextUtils.isEmpty(ret.getPayToken()));

        return userParams;
    }

}
