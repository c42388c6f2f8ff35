/*
 * Declares the one exit call, which shows the exit flow and reports back through Whale's exit
 * listener.
 */
package com.s1.lib.plugin.leisure.interfaces;

import android.app.Activity;

import com.ixlavik.single.pack.Whale;

/** The "normal" plugin: the plain game exit Whale falls back to. */
public interface GameInterface {
    void showExit(Activity activity, Whale.WhaleExitListener listener);
}
