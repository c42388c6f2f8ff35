/*
 * Update dialog built on AppUpdater.BaseDialog that, once a download finishes, may ask the updater
 * to prompt installation of the saved file. When no Activity is available, it logs the error and
 * posts a NoActivityTask through the updater's host.
 */
package com.dorribex.impl;

import android.app.Activity;

import com.dorribex.impl.bean.UpdateInfo;
import com.s1.lib.util.LogUtil;

final class UpdateDialog
		extends AppUpdater.BaseDialog {
	final AppUpdater updater;
	final UpdateInfo info;

	UpdateDialog(
			final AppUpdater updater,
			final Activity activity,
			final String url,
			final boolean force,
			final boolean showProgress,
			final UpdateInfo info) {
		// BaseDialog is an inner class of AppUpdater, so the super call must be bound to an
		// updater instance.
		updater.super(activity, url, force, false);
		this.updater = updater;
		this.info = info;
	}

	@Override
	public final void onDownloaded(
			final String filepath) {
		super.onDownloaded(filepath);

		// The prompt uses the base dialog's target file, not filepath.
		if (this.info.is_install) {
			this.updater.promptInstall(
					this.info,
					this.getTargetFile().getPath());
		}
	}

	@Override
	protected final void onNoActivity() {
		LogUtil.error("CheckCallbackImpl",
				"appUpdateV2 activity == null");

		// The task is posted only when a callback is registered.
		if (this.updater.callback != null) {
			this.updater.host.post(new NoActivityTask(this));
		}
	}
}
