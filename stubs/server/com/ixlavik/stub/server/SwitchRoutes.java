package com.ixlavik.stub.server;

import org.json.JSONObject;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the switch (H5) pay servers: the check whether a channel's orders go to the H5
 * page, and the order that the page then pays (left unpaid here).
 */
public final class SwitchRoutes {

    /** Channel ids whose orders go to the H5 page; a test adds its own. */
    public final Set<String> enabled = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    /** The orders made, by order number: the app's order JSON. */
    public final Map<String, JSONObject> orders = new ConcurrentHashMap<String, JSONObject>();
    /** The error that app/createOrder answers instead of an order, when a test sets one. */
    public volatile String refusal;

    void register(StubServer server) {
        server.route("channelCheckBeforePay", new StubServer.Route() {
            @Override
            public Object[] handle(StubServer.Call call) throws Exception {
                if (!signed(call)) {
                    return new Object[]{401, "unsigned request"};
                }
                return StubServer.ok(new JSONObject().put("status", enabled.contains(call.param("channel_id")) ? 1 : 0));
            }
        });
        server.route("app/createOrder", new StubServer.Route() {
            @Override
            public Object[] handle(StubServer.Call call) throws Exception {
                String data = call.param("data");
                if (!signed(call) || data == null) {
                    return new Object[]{401, "unsigned request"};
                }
                byte[] md5 = MessageDigest.getInstance("MD5").digest(data.getBytes("UTF-8"));
                if (!String.format("%032X", new BigInteger(1, md5)).equals(call.param("sign"))) {
                    return new Object[]{400, "bad sign"};
                }
                if (refusal != null) {
                    return StubServer.error(400, refusal);
                }
                JSONObject order = new JSONObject(new String(Base64.getDecoder().decode(data), "UTF-8"));
                String orderNo = "H5" + (orders.size() + 1);
                orders.put(orderNo, order);
                String link = "weixin://wap/pay?orderNo=" + orderNo + "&price=" + order.get("price");
                JSONObject info = new JSONObject().put("orderNo", orderNo)
                        .put("payInfo", new JSONObject().put("deepLink", URLEncoder.encode(link, "UTF-8")));
                byte[] answer = info.toString().getBytes("UTF-8");
                return StubServer.ok(new JSONObject().put("data", Base64.getEncoder().encodeToString(answer)));
            }
        });
    }

    private static boolean signed(StubServer.Call call) {
        return call.oauth("oauth_consumer_key") != null;
    }
}
