/*
 * Dialog button handler that exits the SDK only when the held update is marked forced, and
 * otherwise does nothing.
 */
package com.dorribex.impl;

import android.content.DialogInterface;

import com.s1.lib.internal.SdkController;

final class ForceExitClickListener implements
		DialogInterface.OnClickListener {
	final UpdateHolder holder;

	ForceExitClickListener(UpdateHolder holder) {
		this.holder = holder;
	}

	@Override
	public final void onClick(DialogInterface dialog, final int which) {
		// holder.updateInfo is read at click time, so it must be non-null when the button is
		// pressed.
		if (holder.updateInfo.is_force) {
			SdkController.getInstance().exit(-1L);
		}

	}
}
