/*
 * Implements PayApi with Ixlavik. initDskyPay loads the product list, and each purchase goes to
 * Ixlavik.purchase with SMS or online chosen per call. A handler object holding this plugin, the
 * product, the activity and the game's listener turns Ixlavik's answer into the game's callbacks.
 * OrderCallback calls back into getPrice, and submitSMS reports to whatever the "jo" plugin is.
 */
package com.dorribex.jo.charge;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.dorribex.channel.api.ChannelApi;
import com.dorribex.channel.api.PayApi;
import com.ixlavik.android.Ixlavik;
import com.ixlavik.single.pack.PayInitListener;
import com.ixlavik.single.pack.Whale;
import com.ixlavik.single.pack.notifier.PayResultListener;
import com.s1.lib.internal.SdkContext;
import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.leisure.interfaces.GameInterface;

import java.util.Map;

/**
 * The "pay" plugin: the SDK's own payments, through Ixlavik on the pay server. An operator (carrier)
 * build, setting "operator_version" true, pays by SMS and reports each SMS payment to the channel;
 * third-party pay never does.
 */
public class ChargePlugin extends Plugin implements PayApi {

    /**
     * Also the log tag SmsSubmitCallback uses, reached through report.plugin.
     */
    final String tag = "ChargePlugin";

    @Override
    protected void onInitialize(Context context) {
    }

    @Override
    public void onApplicationCreate(Application application) {
    }

    /** Lists the products on sale; the key and secret are already the store's. */
    @Override
    public void initDskyPay(Activity activity, String consumerKey, String consumerSecret, final PayInitListener listener) {
        // Answers asynchronously; OK means the products loaded, and any other status calls
        // onInitFailed with no reason passed on.
        Ixlavik.loadProducts(new PluginResultHandler() {
            @Override
            public void onHandlePluginResult(PluginResult result) {
                if (result.getStatus() == PluginResult.Status.OK) {
                    listener.onInitSuccess();
                } else {
                    listener.onInitFailed();
                }
            }
        });
    }

    /** A purchase ends without leaving the game, so pause and resume have nothing to do. */
    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    /** Asks the player for a gift code and redeems it; the listener hears the product it gave. */
    @Override
    public void showRedeemView(Activity activity, final Whale.WhaleCommonListener listener) {
        final EditText code = new EditText(activity);
        // Built before the dialog so the redeem click can wrap it in PurchaseForwardCallback.
        final PluginResultHandler redeemed = new PluginResultHandler() {
            @Override
            public void onHandlePluginResult(PluginResult result) {
                if (result.getStatus() == PluginResult.Status.OK) {
                    listener.onSucceed(result.getValue());
                } else {
                    // A failure value must be a Map, or the cast throws; a missing errorMsg
                    // becomes the text "null" through String.valueOf, and the code is always -1.
                    listener.onFailed(-1, String.valueOf(((Map<?, ?>) result.getValue()).get("errorMsg")));
                }
            }
        };
        new AlertDialog.Builder(activity).setTitle("兑换码").setView(code).setCancelable(false)
                .setPositiveButton("兑换", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text is read at click time and trimmed, so " AB12 " redeems as
                        // "AB12"; an empty entry is still sent.
                        Ixlavik.redeem(code.getText().toString().trim(), new PurchaseForwardCallback(ChargePlugin.this, redeemed));
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCanceled();
                    }
                })
                .show();
    }

    @Override
    public boolean isProductPurchased(String productId) {
        return Ixlavik.isPurchased(productId);
    }

    /** Whether the pay server sells the product, as it listed them at init. */
    @Override
    public boolean hasPaymentMethod(String productId) {
        // Any non-zero method id counts as purchasable; 0 answers false.
        return Ixlavik.getMethodId(productId) != 0;
    }

    @Override
    public void purchaseProduct(Activity activity, String productId, PayResultListener listener) {
        // Passes an empty extra, not null, to the four-argument form; the third-party pair below
        // does the same.
        purchaseProduct(activity, productId, "", listener);
    }

    @Override
    public void purchaseProduct(Activity activity, String productId, String extra, PayResultListener listener) {
        // The setting is re-read on each purchase, so the mode follows the current config.
        if (isOperaterVersion()) {
            // The SMS and online handlers take the same values in different constructor orders;
            // match each one when editing.
            Ixlavik.purchase(activity, Ixlavik.METHOD_SMS, productId, extra,
                    new SmsOrderCompletionHandler(this, activity, productId, listener));
        } else {
            Ixlavik.purchase(activity, Ixlavik.METHOD_ONLINE, productId, extra,
                    new OrderCompletionHandler(this, listener, productId, activity));
        }
    }

    @Override
    public void purchaseProductWithThirdPay(Activity activity, String productId, PayResultListener listener) {
        purchaseProductWithThirdPay(activity, productId, "", listener);
    }

    @Override
    public void purchaseProductWithThirdPay(Activity activity, String productId, String extra, PayResultListener listener) {
        // Always online, even in an operator build; OrderCallback also relays order creation to a
        // listener that is a PayOrderListener.
        Ixlavik.purchase(activity, Ixlavik.METHOD_ONLINE, productId, extra, new OrderCallback(this, activity, productId, listener));
    }

    /** The pay SDK has no exit screen of its own: the plain one of the "normal" plugin. */
    @Override
    public void showExit(Activity activity, Whale.WhaleExitListener listener) {
        ((GameInterface) PluginManager.getInstance(null).getPlugin("normal")).showExit(activity, listener);
    }

    /** The pay SDK leaves the sound to the game. */
    @Override
    public boolean isSoundEnabled() {
        return true;
    }

    @Override
    public int getSoundStatus() {
        return Whale.SOUND_STATUS_LAST_SET;
    }

    @Override
    public boolean isOperaterVersion() {
        // Only the exact string "true" selects SMS; "TRUE", " true" or a missing value mean
        // online, since equals is case-sensitive and false for null.
        return "true".equals(SdkContext.getInstance().getConfigValue("operator_version"));
    }

    /** The product's price from the pay server: OK with a Float, or ERROR. */
    public void getPrice(String productCode, PluginResultHandler handler) {
        Ixlavik.getPrice(productCode, handler);
    }

    /** Reports an SMS payment of the product, with its price, to the channel (function 112). */
    public void submitSMS(Activity activity, String productCode, int methodId) {
        // The "jo" plugin is cast to ChannelApi, so it must implement that interface.
        ChannelApi channel = (ChannelApi) PluginManager.getInstance(null).getPlugin("jo");
        // Nothing is reported until getPrice answers; SmsPayAmountCallback carries the method id,
        // channel and activity to that point.
        getPrice(productCode, new SmsPayAmountCallback(this, methodId, channel, activity));
    }

    /**
     * Probes by reflection for a public field of that name, including inherited ones since
     * getField finds them; a non-public field answers false.
     */
    public boolean isResultHasOrderId(Class<?> resultClass, String field) {
        try {
            resultClass.getField(field);
            return true;
        } catch (NoSuchFieldException e) {
            return false;
        }
    }
}
