/*
 * Single hook a plugin implements to react after a player logs in.
 */
package com.s1.lib.plugin.leisure.interfaces;

/** A plugin that hears, on the main thread, that a player has logged in. */
public interface OnLoginListener {
    void onLogin();
}
