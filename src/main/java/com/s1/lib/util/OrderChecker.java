/*
 * Sends a signed, token-bearing GET to pay/order_status with the order's id, method and creation
 * time. The JSON answer or the server error is then turned into a PluginResult, which is delivered
 * on the activity's UI thread. Nothing is retried or cached: each call makes one request and
 * produces one result.
 */
package com.s1.lib.util;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.s1.lib.internal.HttpHelper;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.RequestHelper;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

import java.util.HashMap;

/** Asks the pay server for an order's state ("paid", "unpaid") for the signed-in player. */
public final class OrderChecker {

    private OrderChecker() {
    }

    /** The callback hears OK with the state, or ERROR with the reason, on the activity's thread. */
    public static void checkOrder(final Activity activity, long createdTime, String orderId, String methodId,
                                  final PluginResultHandler callback) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("order_id", orderId);
        params.put("method_id", methodId);
        params.put("created", createdTime);
        // The two flags are combined with a bitwise OR, so the request is both signed and sent
        // with the player's token.
        RequestHelper.request("GET", "pay/order_status", params, HttpHelper.FLAG_SIGN | HttpHelper.FLAG_TOKEN,
                JsonObject.class, new RequestCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        // The OK result carries only the status field of the response, as a
                        // string.
                        answer(new PluginResult(PluginResult.Status.OK,
                                ((JsonObject) response).get("status").getAsString()));
                    }

                    @Override
                    public void onFail(ServerError error) {
                        answer(new PluginResult(PluginResult.Status.ERROR, error.err_detail));
                    }

                    private void answer(final PluginResult result) {
                        // Both outcomes go through answer, so the handler always runs on the UI
                        // thread, whichever thread the request callback used.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onHandlePluginResult(result);
                            }
                        });
                    }
                });
    }
}
