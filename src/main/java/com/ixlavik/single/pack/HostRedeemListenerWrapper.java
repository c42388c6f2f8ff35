/*
 * Adapts a WhaleCommonListener to a WhaleCallBack and drops every call when no callback was given.
 */
package com.ixlavik.single.pack;

/** Passes the pay plugin's redeem result on to the game's WhaleCallBack. */
public class HostRedeemListenerWrapper implements Whale.WhaleCommonListener {
    final Whale.WhaleCallBack callBack;

    public HostRedeemListenerWrapper(Whale.WhaleCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onSucceed(Object msg) {
        if (callBack != null) {
            // String.valueOf turns the message into text, so a null message arrives as "null".
            callBack.onSucceeded(String.valueOf(msg));
        }
    }

    @Override
    public void onFailed(int status, String msg) {
        if (callBack != null) {
            callBack.onFailed(status, msg);
        }
    }

    @Override
    public void onCanceled() {
        // A cancel is reported as failure -2, the code PayResult uses for cancelled.
        onFailed(-2, "canceled");
    }
}
