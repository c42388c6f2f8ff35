/*
 * Forwards a channel's switch-account outcome to the game's WhaleCallBack: success to onSucceeded,
 * failure with its code to onFailed.
 */
package com.ixlavik.single.pack;

import com.ixlavik.single.pack.notifier.Notifier;

/** Carries the game's callback to the channel's switchAccount. */
public class SwitchAccountListener implements Notifier {
    final Whale.WhaleCallBack callBack;

    public SwitchAccountListener(Whale.WhaleCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onSuccess(String message) {
        // Precondition: callBack must be non-null, since neither method checks it before calling.
        callBack.onSucceeded(message);
    }

    @Override
    public void onFailed(int code, String message) {
        callBack.onFailed(code, message);
    }
}
