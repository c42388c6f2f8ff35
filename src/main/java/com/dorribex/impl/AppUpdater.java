/*
 * Turns the init answer's update notice into dialogs: offer asks the player, start reuses an apk
 * already in external files or downloads one behind a BaseDialog, and promptInstall asks to
 * install it. Downloads run on RequestHelper's executor and hand their outcome back through
 * host.post, since dialogs belong on the main thread.
 */
package com.dorribex.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.dorribex.impl.bean.UpdateInfo;
import com.google.gson.Gson;
import com.s1.lib.callback.DialogCallback;
import com.s1.lib.internal.RequestHelper;
import com.s1.lib.internal.SdkContext;
import com.s1.lib.util.FileUtils;
import com.s1.lib.util.LogUtil;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Offers the game's update that the SDK server announces, downloads its apk into the app's
 * external files and asks the player to install it. Declining a forced update exits the game.
 */
public final class AppUpdater {
	private static final String TAG = "AppUpdater";

	final SdkHost host;
	final DialogCallback callback;

	AppUpdater(final SdkHost host, final DialogCallback callback) {
		this.host = host;
		this.callback = callback;
	}

	/** Offers the init answer's update notice, when it holds one, on the game's activity. */
	public static void onInitAnswer(final JSONObject answer) {
		// A null answer, or one without an "update" object, offers nothing.
		final JSONObject notice = answer == null ? null : answer.optJSONObject("update");
		if (notice != null) {
			// Each notice gets a fresh updater whose callback only logs, so putting off an
			// optional update just writes a log line.
			new AppUpdater(new SdkHost(), new DialogCallback() {
				@Override
				public void onCancel() {
					LogUtil.info(TAG, "update put off");
				}
			}).offer(new Gson().fromJson(notice.toString(), UpdateInfo.class));
		}
	}

	void offer(final UpdateInfo info) {
		// Not cancelable, so the player must pick a button; the negative button exits the game
		// when the update is forced and otherwise calls callback.onCancel.
		new AlertDialog.Builder(SdkContext.getInstance().getActivity())
				.setTitle("发现新版本")
				.setMessage(info.desc)
				.setCancelable(false)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int which) {
						start(info);
					}
				})
				.setNegativeButton(info.is_force ? "退出游戏" : "以后再说",
						new DeclineClickListener(info.is_force, callback))
				.show();
	}

	/** An apk left by an earlier download is checked against the server's before it is used. */
	void start(final UpdateInfo info) {
		final File file = targetFile(info.url);
		if (file.exists()) {
			RequestHelper.getExecutor().execute(new ApkCheckTask(this, true, info.url, file.getPath(), info));
		} else {
			downloadThenPromptInstall(info.url, info);
		}
	}

	/**
	 * Example: url "a/b/game.apk" gives game.apk in getExternalFilesDir(null); a url without '/'
	 * uses the whole url, since lastIndexOf gives -1 and adding 1 gives 0.
	 */
	File targetFile(final String url) {
		return new File(host.getApplicationContext().getExternalFilesDir(null),
				url.substring(url.lastIndexOf('/') + 1));
	}

	public void downloadThenPromptInstall(final String url, final UpdateInfo info) {
		// Posted so the dialog is built on the main thread whatever thread calls this.
		host.post(new Runnable() {
			@Override
			public void run() {
				new UpdateDialog(AppUpdater.this, SdkContext.getInstance().getActivity(), url,
						info.is_force, false, info).show();
			}
		});
	}

	/** Asks the player to install the apk at path. */
	public void promptInstall(final UpdateInfo info, final String path) {
		host.post(new Runnable() {
			@Override
			public void run() {
				final UpdateHolder holder = new UpdateHolder(AppUpdater.this, path, info);
				new AlertDialog.Builder(SdkContext.getInstance().getActivity())
						.setTitle("安装新版本")
						.setMessage("新版本已下载完成，是否安装？")
						.setCancelable(false)
						.setPositiveButton("安装", new InstallClickListener(holder))
						.setNegativeButton("取消", new ForceExitClickListener(holder))
						.show();
			}
		});
	}

	/** Downloads an apk into the app's storage behind a progress dialog on the game's activity. */
	public class BaseDialog {
		final Activity activity;
		final String url;
		/** The update is forced: the dialog offers only to exit the game. */
		final boolean force;
		final boolean cancelable;
		/**
		 * Created only by show; the posted result branch and onDownloaded use it, so they rely on
		 * show having got past the activity check.
		 */
		ProgressDialog progress;

		public BaseDialog(final Activity activity, final String url, final boolean force,
				final boolean cancelable) {
			this.activity = activity;
			this.url = url;
			this.force = force;
			this.cancelable = cancelable;
		}

		public File getTargetFile() {
			return targetFile(url);
		}

		/** Starts the download, or tells onNoActivity that there is no activity to show it on. */
		public void show() {
			// A missing or finishing activity can't host a dialog, so no download starts.
			if (activity == null || activity.isFinishing()) {
				onNoActivity();
				return;
			}
			progress = new ProgressDialog(activity);
			progress.setMessage("正在下载新版本…");
			progress.setCancelable(cancelable);
			if (force) {
				progress.setButton(DialogInterface.BUTTON_NEGATIVE, "退出游戏", new ExitClickListener(host));
			}
			progress.show();
			// download blocks on the network, so it runs on the executor and its outcome is posted
			// back to the main thread.
			RequestHelper.getExecutor().execute(new Runnable() {
				@Override
				public void run() {
					final boolean done = download();
					host.post(new Runnable() {
						@Override
						public void run() {
							// Success passes the path on; a forced failure keeps the dialog up
							// with only its exit button; an optional failure closes it and tells
							// callback.
							if (done) {
								onDownloaded(getTargetFile().getPath());
							} else if (force) {
								progress.setMessage("下载失败");
							} else {
								progress.dismiss();
								callback.onCancel();
							}
						}
					});
				}
			});
		}

		/** A failed download leaves no file behind. */
		boolean download() {
			try {
				final HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				// Only HTTP 200 is copied; any other code (a 404, for example, is logged as
				// "download answered 404") or an IOException falls through to the delete below.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					FileUtils.copy(conn.getInputStream(), getTargetFile());
					return true;
				}
				LogUtil.warn(TAG, "download answered " + conn.getResponseCode());
			} catch (final IOException e) {
				LogUtil.warn(TAG, "download failed: " + e);
			}
			getTargetFile().delete();
			return false;
		}

		public void onDownloaded(final String filepath) {
			progress.dismiss();
			LogUtil.info(TAG, "downloaded " + filepath);
		}

		/**
		 * Empty here, so a missing activity ends the update without a word to callback.
		 */
		protected void onNoActivity() {
		}
	}
}
