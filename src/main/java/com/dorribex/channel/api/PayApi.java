/*
 * Declares the SDK's own payment plugin, which ChargePlugin implements; ChargePlugin's initDskyPay
 * loads Ixlavik's product list. Results come back through listeners rather than return values,
 * except for the boolean and int queries.
 */
package com.dorribex.channel.api;

import android.app.Activity;
import android.app.Application;

import com.ixlavik.single.pack.PayInitListener;
import com.ixlavik.single.pack.Whale;
import com.ixlavik.single.pack.notifier.PayResultListener;

/** The "pay" plugin: the SDK's own payments. */
public interface PayApi {
    void onApplicationCreate(Application application);

    void initDskyPay(Activity activity, String consumerKey, String consumerSecret, PayInitListener listener);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void showRedeemView(Activity activity, Whale.WhaleCommonListener listener);

    boolean isProductPurchased(String productId);

    boolean hasPaymentMethod(String productId);

    /**
     * In ChargePlugin this picks SMS or online pay by isOperaterVersion, while the third-party
     * forms below always pay online.
     */
    void purchaseProduct(Activity activity, String productId, PayResultListener listener);

    void purchaseProduct(Activity activity, String productId, String extra, PayResultListener listener);

    void purchaseProductWithThirdPay(Activity activity, String productId, PayResultListener listener);

    void purchaseProductWithThirdPay(Activity activity, String productId, String extra, PayResultListener listener);

    void showExit(Activity activity, Whale.WhaleExitListener listener);

    boolean isSoundEnabled();

    int getSoundStatus();

    /**
     * ChargePlugin reads this from the operator_version setting on every call.
     */
    boolean isOperaterVersion();
}
