/*
 * Handles the install button: opens the downloaded apk through FileUtils.openFile with the
 * application context, using the path the UpdateHolder carries.
 */
package com.dorribex.impl;

import android.content.DialogInterface;

import com.s1.lib.util.FileUtils;

import java.io.File;

final class InstallClickListener
		implements DialogInterface.OnClickListener {
	final UpdateHolder holder;

	InstallClickListener(UpdateHolder holder) {
		this.holder = holder;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		FileUtils.openFile(holder.updater.host.getApplicationContext(),
				new File(holder.filePath));
	}
}
