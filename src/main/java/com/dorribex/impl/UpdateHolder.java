/*
 * Carries the updater, apk path and notice together, so one object reaches both install-prompt
 * button listeners.
 */
package com.dorribex.impl;

import com.dorribex.impl.bean.UpdateInfo;

/** A downloaded apk waiting on the install prompt. */
final class UpdateHolder {
	final AppUpdater updater;
	final String filePath;
	final UpdateInfo updateInfo;

	UpdateHolder(final AppUpdater updater, final String filePath, final UpdateInfo updateInfo) {
		this.updater = updater;
		this.filePath = filePath;
		this.updateInfo = updateInfo;
	}
}
