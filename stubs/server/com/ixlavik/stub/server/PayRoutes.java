package com.ixlavik.stub.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stands in for the pay server of the SDK's own payments: the products on sale with their prices and
 * pay methods, orders for a signed-in player, the charge and the state of an order (left unpaid:
 * only a test's markPaid pays one), gift codes, and the YSDK pay token of an order.
 */
public final class PayRoutes {

    private static final String GAME_NAME = "Whale example";
    /** The products on sale, by identifier (identifier, id, name, price, method_id); a run adds its own. */
    public final Map<String, JSONObject> products = new ConcurrentHashMap<String, JSONObject>();
    /** Each order's state ("unpaid" or "paid"), by order id. */
    private final Map<String, String> orders = new ConcurrentHashMap<String, String>();
    /** Gift codes not yet redeemed, with the product each gives; a test adds its own. */
    public final Map<String, String> codes = new ConcurrentHashMap<String, String>();
    private final AtomicInteger next = new AtomicInteger(1000);
    /** What the YSDK pay token request answers: ret 0 with the pay page's url_params unless a test sets another. */
    public volatile int ysdkRet;

    PayRoutes() {
        try {
            products.put("gold_60", new JSONObject().put("identifier", "gold_60").put("id", "1")
                    .put("name", "60 Gold").put("price", 6.0).put("method_id", 64));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** What a player's payment does: the order is paid. */
    public void markPaid(String orderId) {
        orders.replace(orderId, "paid");
    }

    void register(StubServer server) {
        server.route("pay/products", new StubServer.Route() {
            @Override
            public Object[] handle(StubServer.Call call) {
                if (call.oauth("oauth_consumer_key") == null) {
                    return StubServer.error(401, "unsigned request");
                }
                return StubServer.ok(new JSONArray(products.values()));
            }
        });
        server.route("pay/order", new PlayerRoute() {
            @Override
            Object[] handle(StubServer.Call call, String player) throws Exception {
                JSONObject product = products.get(String.valueOf(call.param("identifier")));
                if (product == null) {
                    return StubServer.error(404, "no such product");
                }
                String orderId = "P" + next.incrementAndGet();
                orders.put(orderId, "unpaid");
                double price = product.getDouble("price") * Double.parseDouble(call.param("count"));
                JSONObject order = new JSONObject(product.toString()).put("extra", call.param("extra"))
                        .put("game", new JSONObject().put("name", GAME_NAME))
                        .put("order", new JSONObject().put("id", orderId).put("price", price))
                        .put("payment", new JSONObject().put("game_id", call.oauth("oauth_consumer_key"))
                                .put("player_id", player).put("created", System.currentTimeMillis()));
                return StubServer.ok(order);
            }
        });
        PlayerRoute state = new PlayerRoute() {
            @Override
            Object[] handle(StubServer.Call call, String player) throws Exception {
                String state = orders.get(String.valueOf(call.param("order_id")));
                return state == null ? StubServer.error(404, "no such order")
                        : StubServer.ok(new JSONObject().put("order_id", call.param("order_id")).put("status", state));
            }
        };
        server.route("pay/purchase", state);
        server.route("pay/order_status", state);
        // YSDK's pay token: the Midas pay page of an order for the YSDK player, as the query names them
        server.route("create_ysdk_pay", new StubServer.Route() {
            @Override
            public Object[] handle(StubServer.Call call) throws Exception {
                if (call.oauth("oauth_consumer_key") == null) {
                    return StubServer.error(401, "unsigned request");
                }
                JSONObject answer = new JSONObject().put("ret", ysdkRet);
                if (ysdkRet != 0 || !orders.containsKey(String.valueOf(call.param("app_metadata")))
                        || call.param("openid") == null || call.param("pay_token") == null) {
                    return new Object[]{200, answer.put("ret", ysdkRet == 0 ? 1002 : ysdkRet)
                            .put("msg", ysdkRet == 1018 ? "login expired" : "pay token refused").toString()};
                }
                String token = Integer.toHexString((call.param("app_metadata") + call.param("openid")).hashCode());
                return new Object[]{200, answer.put("url_params", "/v1/r/" + call.param("appid")
                        + "/mobile_goods_info?token_id=" + token + "&payitem=" + call.param("payitem")
                        + "&zoneid=" + call.param("zoneid")).toString()};
            }
        });
        server.route("pay/redeem", new PlayerRoute() {
            @Override
            Object[] handle(StubServer.Call call, String player) throws Exception {
                String identifier = codes.remove(String.valueOf(call.param("code")));
                return identifier == null ? StubServer.error(404, "invalid code")
                        : StubServer.ok(new JSONObject().put("identifier", identifier));
            }
        });
    }

    /** A signed request of a signed-in player: the token, and the player's id for an order. */
    private abstract static class PlayerRoute implements StubServer.Route {
        abstract Object[] handle(StubServer.Call call, String player) throws Exception;

        @Override
        public Object[] handle(StubServer.Call call) throws Exception {
            String player = call.param("player_id");
            if (call.oauth("oauth_token") == null || call.path.equals("pay/order") && (player == null || player.isEmpty())) {
                return StubServer.error(401, "need login");
            }
            return handle(call, player);
        }
    }
}
