/*
 * Read-only nesting of the server answer, where getResult().getData() yields the encoded order
 * text; either level may be null.
 */
package com.ixlavik.lingdo.payh5;

/** The pay server's answer to app/createOrder: result.data is the Base64 of a {@link SwitchDataInfo}. */
public class SwitchRuslutData {
	private Result result;

	public Result getResult() {
		return result;
	}

	public static class Result {
		private String data;

		public String getData() {
			return data;
		}
	}
}
