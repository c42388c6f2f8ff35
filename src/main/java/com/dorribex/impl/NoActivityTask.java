/*
 * Keeps the UpdateDialog just to reach its updater's callback; as a Runnable it can be posted to
 * the main thread.
 */
package com.dorribex.impl;

/** Tells the updater's callback that the update could not be shown: the game's activity is gone. */
final class NoActivityTask implements Runnable {
	final UpdateDialog dialog;

	NoActivityTask(final UpdateDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void run() {
		dialog.updater.callback.onCancel();
	}
}
