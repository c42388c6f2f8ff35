/*
 * Adds nothing to WhaleExitListenerWrapper; it only gives the normal plugin's exit path its own
 * type.
 */
package com.ixlavik.single.pack;

import android.app.Activity;

/** The "normal" plugin's exit answer for the game. */
public class NormalExitListener extends WhaleExitListenerWrapper {
    public NormalExitListener(Activity activity, Whale.ExitCallback callback) {
        super(activity, callback);
    }
}
