/*
 * With a single method, callers cannot tell a dismissal from a failure to show.
 */
package com.s1.lib.callback;

/** Hears that the player put a dialog's offer aside, or that it could not be shown. */
public interface DialogCallback {

    void onCancel();
}
