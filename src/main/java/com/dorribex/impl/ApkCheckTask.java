/*
 * Decides whether an already downloaded APK can be installed or must be fetched again. It compares
 * the Content-Length the server reports for url with the size of the local file at path, then
 * hands off to AppUpdater's promptInstall or downloadThenPromptInstall. As a Runnable, it makes
 * the network call on whichever thread runs it.
 */
package com.dorribex.impl;

import com.dorribex.impl.bean.UpdateInfo;
import com.s1.lib.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

final class ApkCheckTask
		implements Runnable {
	final AppUpdater updater;
	final boolean install;
	final String url, path;
	final UpdateInfo info;

	ApkCheckTask(final AppUpdater updater,
			final boolean install, final String url,
			final String path, final UpdateInfo info) {
		this.updater = updater;
		this.install = install;
		this.url = url;
		this.path = path;
		this.info = info;
	}

	@Override
	public final void run() {
		boolean installExisting = this.install;

		try {
			final HttpURLConnection conet = ((HttpURLConnection) new URL(
					this.url)
					.openConnection());
			// 远程文件大小与本地文件不一致时删除本地文件
			if (conet.getContentLength() != new File(
					this.path).length()) {
				LogUtil
						.info("CheckCallbackImpl",
								"下载文件与本地文件大小不相同，删除本地文件，重新下载");
				new File(this.path).delete();
				// When install is true and the sizes differ, this flips it to false, so the branch
				// below downloads again.
				installExisting = !installExisting;
			} else {
				LogUtil.info("CheckCallbackImpl",
						"下载文件与本地文件大小相同，安装apk");
			}
			conet.disconnect();
		} catch (final MalformedURLException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		}

		// If opening the connection throws, installExisting keeps the constructor's install value.
		if (installExisting) {
			this.updater.promptInstall(this.info,
					this.path);
		} else {
			this.updater.downloadThenPromptInstall(this.url,
					this.info);
		}
	}
}
