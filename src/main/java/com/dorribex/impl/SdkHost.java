/*
 * Queues Runnables on the main looper for dialog work; the context is fetched from SdkContext on
 * every call, never cached.
 */
package com.dorribex.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.s1.lib.internal.SdkContext;

/** The updater's ties to the app: its main thread and its context. */
final class SdkHost {
	private final Handler main = new Handler(Looper.getMainLooper());

	void post(final Runnable action) {
		main.post(action);
	}

	Context getApplicationContext() {
		return SdkContext.getInstance().getContext();
	}
}
