/*
 * Exit answer used with the channel's own dialog. It behaves exactly like WhaleExitListenerWrapper
 * and only keeps the PayApi it was given.
 */
package com.ixlavik.single.pack;

import android.app.Activity;

import com.dorribex.channel.api.PayApi;

/** The channel's own exit dialog's answer for the game. */
public class ShowExitListener extends WhaleExitListenerWrapper {
    final PayApi pay;

    public ShowExitListener(Activity activity, PayApi pay, Whale.ExitCallback callback) {
        super(activity, callback);
        this.pay = pay;
    }
}
