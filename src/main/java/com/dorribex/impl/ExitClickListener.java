/*
 * Dialog button handler that exits the SDK through SdkController.exit(-1L), whichever button was
 * pressed.
 */
package com.dorribex.impl;

import android.content.DialogInterface;

import com.s1.lib.internal.SdkController;

final class ExitClickListener
		implements DialogInterface.OnClickListener {
	final SdkHost host;

	ExitClickListener(SdkHost host) {
		this.host = host;
	}

	@Override
	public final void onClick(DialogInterface dialog, final int which) {
		SdkController.getInstance().exit(-1L);
	}
}
