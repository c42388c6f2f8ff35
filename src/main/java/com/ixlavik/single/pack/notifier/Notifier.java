/*
 * SwitchAccountListener implements this to pass a channel's outcome to the game.
 */
package com.ixlavik.single.pack.notifier;

/** What a channel's call ends in: success with a message, or failure with a code and message. */
public interface Notifier {
    void onSuccess(String message);

    void onFailed(int code, String message);
}
