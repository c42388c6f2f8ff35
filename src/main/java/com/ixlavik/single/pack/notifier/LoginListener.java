/*
 * Four outcomes of a channel login: success with the user, failure with a code and message,
 * logout, or cancel.
 */
package com.ixlavik.single.pack.notifier;

import com.ixlavik.single.pack.Whale;

/** What a login through the channel ends in. */
public interface LoginListener {
    void onSuccess(Whale.UserInfo info);

    void onLoginFailed(int code, String errorMsg);

    void onLoginOut();

    void onCancel();
}
