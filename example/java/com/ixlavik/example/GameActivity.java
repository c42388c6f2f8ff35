/*
 * Drives one scripted Whale session. onCreate registers the init and login listeners, then calls
 * Whale.initialize. A successful init starts Whale.login, the first login success calls pay, and
 * the pay notification opens Whale's exit dialog, whose confirmation finishes the Activity. Every
 * lifecycle callback is forwarded to the matching Whale method, and every listener logs what it
 * received under TAG so a test can read the run back.
 */
package com.ixlavik.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ixlavik.single.pack.Whale;
import com.ixlavik.single.pack.entity.PayResult;
import com.ixlavik.single.pack.notifier.PayResultListener;

/**
 * The game's Activity: forwards its lifecycle to Whale, starts the SDK, then logs in, buys one
 * product through the channel and asks to exit, logging under the tag "Game" what each Whale
 * listener receives.
 */
public class GameActivity extends Activity {

    /**
     * ExampleRun reads the log entries under this tag, so renaming it changes what the run prints.
     */
    static final String TAG = "Game";
    static final String PRODUCT = "gold_60";
    /** Whether the product was bought: YSDK's profile tells the login listener a second time. */
    boolean bought;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Whale.onCreate(this);
        // Both listeners are set before Whale.initialize at the end of onCreate, so a result
        // delivered straight away still finds them.
        Whale.setInitListener(new Whale.WhaleCallBack() {
            @Override
            public void onSucceeded(String message) {
                Log.i(TAG, "init onSucceeded: " + message);
                Whale.login(GameActivity.this);
            }

            @Override
            public void onFailed(int code, String message) {
                Log.i(TAG, "init onFailed: " + code + " " + message);
            }
        });
        Whale.setWhaleLoginListener(new Whale.WhaleLoginListener() {
            @Override
            public void onLoginSuccess(Whale.UserInfo info) {
                Log.i(TAG, "login onLoginSuccess: openId=" + info.openId + " nickname=" + info.nickname);
                // The flag is set before pay is called, so a login success reported again later,
                // even during pay, cannot start a second purchase.
                if (!bought) {
                    bought = true;
                    pay();
                }
            }

            @Override
            public void onLoginFailed(int code, String err) {
                Log.i(TAG, "login onLoginFailed: " + code + " " + err);
            }

            @Override
            public void onLoginOut() {
                Log.i(TAG, "login onLoginOut");
            }

            @Override
            public void onCancel() {
                Log.i(TAG, "login onCancel");
            }
        });
        Whale.initialize(this);
    }

    void pay() {
        // The run continues only from this listener: if no pay notification arrives, the exit
        // dialog never shows.
        Whale.channelPay(this, 0, PRODUCT, "", new PayResultListener() {
            @Override
            public void onPayNotify(PayResult result) {
                Log.i(TAG, "pay onPayNotify: " + result);
                Whale.showExit(GameActivity.this, new Whale.ExitCallback() {
                    @Override
                    public void onExitCanceled() {
                        Log.i(TAG, "exit onExitCanceled");
                    }

                    @Override
                    public void onExitConfirmed() {
                        Log.i(TAG, "exit onExitConfirmed");
                        // Only a confirmed exit finishes the Activity; onExitCanceled leaves it
                        // running.
                        finish();
                    }
                });
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        Whale.onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Whale.onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Whale.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Whale.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Whale.onStop(this);
    }

    @Override
    protected void onDestroy() {
        // Whale hears onDestroy before the framework's teardown, the reverse of the other
        // callbacks, which call super first.
        Whale.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Whale.onNewIntent(this, intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Whale.onSaveInstanceState(this, outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Whale.onActivityResult(this, requestCode, resultCode, data);
    }
}
