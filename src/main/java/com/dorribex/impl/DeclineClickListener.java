/*
 * Handles the update offer's negative button: a forced update ends the game through SdkController
 * with -1, and an optional one just reports the decline to the updater's callback.
 */
package com.dorribex.impl;

import android.content.DialogInterface;

import com.s1.lib.internal.SdkController;

final class DeclineClickListener implements
		DialogInterface.OnClickListener {
	final boolean forceExit;
	final com.s1.lib.callback.DialogCallback callback;

	DeclineClickListener(final boolean forceExit, final com.s1.lib.callback.DialogCallback callback) {
		this.forceExit = forceExit;
		this.callback = callback;
	}

	@Override
	public final void onClick(
			final DialogInterface dialog, final int which) {
		if (this.forceExit) {
			SdkController.getInstance().exit(-1L);
		} else {
			this.callback.onCancel();
		}
	}
}
