/*
 * Turns the user plugin's answer to a guest login into a request result that is only logged. An OK
 * status passes the plugin data to onSuccess. Any other status becomes a ServerError with code -1
 * and the plugin's message, which is handed to onFail.
 */
package com.ixlavik.single.pack;

import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.util.LogUtil;

/** 记录用户信息上报结果 */
class GuestUserInfoListener implements RequestCallback, PluginResultHandler {
	GuestUserInfoListener(){
	}
	@Override
	public void onSuccess(Object t) {
		// 这块回调是给PSDK做的
		LogUtil.debug(Whale.TAG, "PSDK userInfo post: " + t.toString());
	}

	@Override
	public void onFail(ServerError error) {
		LogUtil.debug(Whale.TAG, "PSDK code: " + error.err_code + "  detail: "
				+ error.err_detail);
	}

	/** The user plugin's answer to the guest login, read as a request result. */
	@Override
	public void onHandlePluginResult(PluginResult result) {
		if (result.getStatus() == PluginResult.Status.OK) {
			onSuccess(result.getData());
		} else {
			onFail(new ServerError(-1, result.getMessage()));
		}
	}
}
