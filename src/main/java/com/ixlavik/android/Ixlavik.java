/*
 * Static client for the pay server built on RequestHelper. loadProducts fills the shared products
 * map that getMethodId and getPrice read. createOrder posts an order and flattens the answer into
 * a map, and purchase chains createOrder with pay/purchase. redeem posts a gift code. Purchases
 * and redemptions end in finish, which records success in the SDK store for isPurchased before
 * telling the callback. Every JSON answer passes through Answer, which turns a parse error into an
 * ordinary failure.
 */
package com.ixlavik.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.s1.lib.internal.HttpHelper;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.RequestHelper;
import com.s1.lib.internal.SdkContext;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's own payments on the pay server: the products on sale with their prices and pay methods,
 * orders, the purchase of an order, and gift codes. The paying player is the one the SDK store holds
 * ("Userid" and the token); without one the pay server answers "need login". Every callback runs on
 * the main thread.
 */
public final class Ixlavik {

    /** Method types of a purchase. */
    public static final int METHOD_ONLINE = 1;
    /**
     * purchase only copies the method type into its results; nothing in this class branches on it.
     */
    public static final int METHOD_SMS = 2;

    /**
     * Order, purchase and redeem requests send the player's token as well as the signature;
     * loadProducts sends only the signature.
     */
    private static final int FLAGS = HttpHelper.FLAG_SIGN | HttpHelper.FLAG_TOKEN;
    /**
     * All callbacks are posted here so they run on the main thread, whatever thread the request
     * library answers on.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** The products on sale by identifier, as the pay server last listed them. */
    static volatile Map<String, JSONObject> products = Collections.emptyMap();

    private Ixlavik() {
    }

    /** An order made on the pay server, or why none was made. */
    public interface OrderCallback {
        /**
         * p holds "id", "identifier", "name", "price" (Float), "extra", "game.name", "order.id",
         * "order.price" (Float) and "result.payment" (a Map: "game_id", "player_id", "created" as Long).
         */
        void onOrderCreated(Map<String, Object> p);

        /**
         * Gets the server's err_detail, or the "bad answer" text when the reply could not be
         * parsed.
         */
        void onFailed(String error);
    }

    /** A purchase's outcome by product identifier. */
    public interface PurchaseCallback {
        void onPurchaseSucceeded(String identifier);

        void onPurchaseFailed(String identifier, String errorMsg);
    }

    /** A purchase's whole outcome, told besides the PurchaseCallback's. */
    public interface PurchaseCallback2 {
        /**
         * Told before the PurchaseCallback methods, on the main thread.
         */
        void onPurchaseCompleted(PurchaseResult result);

        /** code 1: paid; 2: not paid, or failed (message says why). */
        class PurchaseResult {
            /**
             * methodType is the caller's value. methodId is the product's listed value: 0 when the
             * product is unlisted, and 0 for redemptions. orderid is null when no order was made.
             */
            public final int code;
            public final String message;
            public final String identifier;
            public final int methodId;
            public final int methodType;
            public final String orderid;

            public PurchaseResult(int code, String message, String identifier, int methodId, int methodType, String orderid) {
                this.code = code;
                this.message = message;
                this.identifier = identifier;
                this.methodId = methodId;
                this.methodType = methodType;
                this.orderid = orderid;
            }
        }
    }

    /** Also told when the purchase's order has been made, before it is paid. */
    public interface OrderCreatedCallback extends PurchaseCallback, PurchaseCallback2 {
        /**
         * Called on the main thread after the order is made and before payment is requested, so
         * the caller has the order id even if paying later fails.
         */
        void onOrderCreated(OrderCreatedResult result);

        class OrderCreatedResult {
            public final String identifier;
            public final int methodId;
            public final String orderid;
            public final String extra;
            /**
             * The payment's "created" value, exactly as the server sent it.
             */
            public final long orderCreatedTime;

            public OrderCreatedResult(String identifier, int methodId, String orderid, String extra, long orderCreatedTime) {
                this.identifier = identifier;
                this.methodId = methodId;
                this.orderid = orderid;
                this.extra = extra;
                this.orderCreatedTime = orderCreatedTime;
            }
        }
    }

    /** Lists the products on sale; OK with their count, or ERROR with the reason. */
    public static void loadProducts(final PluginResultHandler handler) {
        // The answer's "result" array is keyed by each item's identifier.
        RequestHelper.requestText("GET", "pay/products", null, HttpHelper.FLAG_SIGN, new Answer() {
            @Override
            void onAnswer(JSONObject answer) throws Exception {
                Map<String, JSONObject> list = new HashMap<String, JSONObject>();
                JSONArray items = answer.getJSONArray("result");
                // A duplicate identifier keeps the later item; a missing identifier throws and
                // fails the whole load through Answer.
                for (int i = 0; i < items.length(); i++) {
                    list.put(items.getJSONObject(i).getString("identifier"), items.getJSONObject(i));
                }
                // The whole map is swapped at once, so readers of the volatile field see the old
                // list or the new one, never a partial one; a failed load keeps the old list.
                products = list;
                // For example, three items answer OK with 3.
                reply(handler, new PluginResult(PluginResult.Status.OK, list.size()));
            }

            @Override
            public void onFail(ServerError error) {
                reply(handler, new PluginResult(PluginResult.Status.ERROR, error.err_detail));
            }
        });
    }

    /** The product's pay method as last listed, or 0 when it is not on sale. */
    public static int getMethodId(String productId) {
        JSONObject product = products.get(productId);
        // optInt also gives 0 when a listed product lacks method_id, so 0 does not prove the
        // product is missing.
        return product == null ? 0 : product.optInt("method_id");
    }

    /** The product's current price: OK with a Float, or ERROR with the reason. */
    public static void getPrice(final String productId, final PluginResultHandler handler) {
        // Reloads the whole list on every call instead of reading the cached map, then looks the
        // product up in the refreshed map.
        loadProducts(new PluginResultHandler() {
            @Override
            public void onHandlePluginResult(PluginResult result) {
                JSONObject product = products.get(productId);
                // A product that is found wins even when the reload failed, because the earlier
                // list still holds it. An OK reload without the product becomes ERROR, and a
                // failed reload without it keeps the load's ERROR.
                if (product != null) {
                    // optDouble gives NaN when the price is missing, and NaN reaches the handler
                    // as a Float.
                    result = new PluginResult(PluginResult.Status.OK, (float) product.optDouble("price"));
                } else if (result.getStatus() == PluginResult.Status.OK) {
                    result = new PluginResult(PluginResult.Status.ERROR, "no such product: " + productId);
                }
                // Runs on the main thread, because loadProducts answers through reply.
                handler.onHandlePluginResult(result);
            }
        });
    }

    /**
     * Makes an order for count of the product. playerId: the paying player, null for the store's
     * "Userid"; params: more order fields for the pay server, or null.
     */
    public static void createOrder(Activity activity, int methodId, String productId, String extraInfo, String playerId,
                                   Map<String, ?> params, float count, final OrderCallback callback) {
        HashMap<String, Object> order = new HashMap<String, Object>();
        // params are put first so that the fixed fields below overwrite any field of the same
        // name.
        if (params != null) {
            order.putAll(params);
        }
        order.put("identifier", productId);
        order.put("method_id", methodId);
        order.put("extra", extraInfo);
        // count is sent as a float; purchase passes 1f.
        order.put("count", count);
        // purchase passes null here, so the SDK store's Userid is used.
        order.put("player_id", playerId != null ? playerId : SdkContext.getInstance().getValue("Userid"));
        RequestHelper.requestText("POST", "pay/order", order, FLAGS, new Answer() {
            @Override
            void onAnswer(JSONObject answer) throws Exception {
                // A missing required field throws, and Answer turns that into onFailed with a bad
                // answer message instead of a partial map.
                JSONObject r = answer.getJSONObject("result");
                JSONObject payment = r.getJSONObject("payment");
                final Map<String, Object> p = new HashMap<String, Object>();
                p.put("id", r.getString("id"));
                p.put("identifier", r.getString("identifier"));
                p.put("name", r.getString("name"));
                p.put("price", (float) r.getDouble("price"));
                // extra is the only optional field here; every other field must be present.
                p.put("extra", r.optString("extra"));
                p.put("game.name", r.getJSONObject("game").getString("name"));
                p.put("order.id", r.getJSONObject("order").getString("id"));
                p.put("order.price", (float) r.getJSONObject("order").getDouble("price"));
                Map<String, Object> result = new HashMap<String, Object>();
                result.put("game_id", payment.getString("game_id"));
                result.put("player_id", payment.getString("player_id"));
                // Stored as a Long, which purchase later unboxes from the map.
                result.put("created", payment.getLong("created"));
                p.put("result.payment", result);
                // Only the callback is posted to the main thread; the parsing happens where the
                // answer arrives.
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onOrderCreated(p);
                    }
                });
            }

            @Override
            public void onFail(final ServerError error) {
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailed(error.err_detail);
                    }
                });
            }
        });
    }

    /**
     * Buys one of the product: makes its order, then has the pay server charge the player for it.
     * The callback hears the order when it is an OrderCreatedCallback, then the outcome.
     */
    public static void purchase(Activity activity, final int methodType, final String productId, final String extra,
                                final PurchaseCallback callback) {
        // The method id comes from the last product list, so it is 0 if loadProducts has not run.
        final int methodId = getMethodId(productId);
        createOrder(activity, methodId, productId, extra, null, null, 1f, new OrderCallback() {
            @Override
            public void onOrderCreated(Map<String, Object> p) {
                final String orderId = (String) p.get("order.id");
                // Only OrderCreatedCallback callers are told about the order, and they hear it
                // before payment is requested.
                if (callback instanceof OrderCreatedCallback) {
                    // The cast holds because createOrder stores created as a Long.
                    long created = (Long) ((Map<?, ?>) p.get("result.payment")).get("created");
                    ((OrderCreatedCallback) callback).onOrderCreated(
                            new OrderCreatedCallback.OrderCreatedResult(productId, methodId, orderId, extra, created));
                }
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("order_id", orderId);
                // The purchase request sends only the order id made above.
                RequestHelper.requestText("POST", "pay/purchase", params, FLAGS, new Answer() {
                    @Override
                    void onAnswer(JSONObject answer) throws Exception {
                        // Only the status "paid" counts as success; any other status gives code 2
                        // with "not paid".
                        boolean paid = "paid".equals(answer.getJSONObject("result").getString("status"));
                        finish(callback, new PurchaseCallback2.PurchaseResult(paid ? 1 : 2, paid ? "paid" : "not paid",
                                productId, methodId, methodType, orderId));
                    }

                    @Override
                    public void onFail(ServerError error) {
                        // A failed purchase request still carries the order id, so the caller can
                        // tell that an order exists.
                        finish(callback, new PurchaseCallback2.PurchaseResult(2, error.err_detail, productId, methodId,
                                methodType, orderId));
                    }
                });
            }

            @Override
            public void onFailed(String error) {
                // No order was made, so orderid is null.
                finish(callback, new PurchaseCallback2.PurchaseResult(2, error, productId, methodId, methodType, null));
            }
        });
    }

    /** Redeems a gift code: the callback hears the product it gave, or the code and the reason. */
    public static void redeem(final String code, final PurchaseCallback callback) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("code", code);
        RequestHelper.requestText("POST", "pay/redeem", params, FLAGS, new Answer() {
            @Override
            void onAnswer(JSONObject answer) throws Exception {
                String identifier = answer.getJSONObject("result").getString("identifier");
                // methodId and methodType are 0 because no order is involved; code 1 makes finish
                // mark the product as purchased.
                finish(callback, new PurchaseCallback2.PurchaseResult(1, "redeemed", identifier, 0, 0, null));
            }

            @Override
            public void onFail(ServerError error) {
                // On failure the identifier slot carries the gift code itself, so callbacks get
                // the code where a product id usually goes.
                finish(callback, new PurchaseCallback2.PurchaseResult(2, error.err_detail, code, 0, 0, null));
            }
        });
    }

    /** Whether a purchase or gift code on this device has given the product. */
    public static boolean isPurchased(String productId) {
        // Only a stored Boolean true counts; a missing key or a value of another type reads as not
        // purchased.
        return Boolean.TRUE.equals(SdkContext.getInstance().getValue("purchased." + productId));
    }

    private static void finish(final PurchaseCallback callback, final PurchaseCallback2.PurchaseResult result) {
        // Success is recorded and saved before the callback is posted, so isPurchased is already
        // true when the callback runs.
        if (result.code == 1) {
            SdkContext.getInstance().putValue("purchased." + result.identifier, true);
            SdkContext.getInstance().save();
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                // PurchaseCallback2 hears the full result first, then the plain success or failure
                // method runs for the same purchase.
                if (callback instanceof PurchaseCallback2) {
                    ((PurchaseCallback2) callback).onPurchaseCompleted(result);
                }
                if (result.code == 1) {
                    callback.onPurchaseSucceeded(result.identifier);
                } else {
                    callback.onPurchaseFailed(result.identifier, result.message);
                }
            }
        });
    }

    private static void reply(final PluginResultHandler handler, final PluginResult result) {
        // loadProducts uses this for both outcomes, so getPrice's wrapper also runs on the main
        // thread.
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                handler.onHandlePluginResult(result);
            }
        });
    }

    /** A pay server answer as JSON; one that is not JSON fails. */
    private abstract static class Answer implements RequestCallback {
        abstract void onAnswer(JSONObject answer) throws Exception;

        @Override
        public void onSuccess(Object response) {
            try {
                // The response is turned into text first, so any object whose toString is JSON
                // works.
                onAnswer(new JSONObject(response.toString()));
            } catch (Exception e) {
                // Any exception from parsing or from onAnswer, such as a missing key, becomes a
                // ServerError with code -1, so onFail covers both server and parse failures.
                onFail(new ServerError(-1, "bad answer: " + e.getMessage()));
            }
        }
    }
}
