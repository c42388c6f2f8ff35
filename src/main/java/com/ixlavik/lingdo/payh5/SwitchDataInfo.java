/*
 * Read-only holder with no setters or constructor: both fields stay null until some parser fills
 * them, and the deep link sits one level down in PayInfo.
 */
package com.ixlavik.lingdo.payh5;

/** A created H5 order: its number, and the URL-encoded deep link that opens the payment. */
public class SwitchDataInfo {
	private String orderNo;
	private PayInfo payInfo;

	public String getOrderNo() {
		return orderNo;
	}

	public PayInfo getPayInfo() {
		return payInfo;
	}

	public static class PayInfo {
		private String deepLink;

		public String getDeepLink() {
			return deepLink;
		}
	}
}
