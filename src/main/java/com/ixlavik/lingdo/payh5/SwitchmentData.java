/*
 * Holds the key names used in the order JSON and form body, and builds OAuth 1.0 Authorization
 * header values. getOAuthHeader reads the consumer and token credentials from SdkContext and
 * assembles the oauth_* header fields. It then merges fresh oauth fields with the request
 * parameters through getV2SignParams. An HMAC-SHA1 signature is computed over those merged,
 * key-sorted parameters together with the method and URL. Finally it formats the header string.
 */
package com.ixlavik.lingdo.payh5;

import com.s1.lib.internal.SdkContext;
import com.s1.lib.oauth.OAuthUtils;

import java.util.HashMap;
import java.util.TreeMap;

public class SwitchmentData {
	public static final String SIGN_TYPE_MD5 = "";
	public static final String SIGN_TYPE_RSA = "RSA";
	public static final String KEY_SIM_TYPE = "";
	// post parmas
	public static final String KEY_APPID = "appId";
	public static final String KEY_UID = "uid";
	public static final String KEY_APP_VERSION = "appVersion";
	public static final String KEY_SDK_VERSION = "sdkVersion";
	public static final String KEY_IMEI = "imei";
	public static final String KEY_IMSI = "imsi";
	public static final String KEY_UDID = "udid";
	public static final String KEY_CHANNELID = "channelId";
	public static final String KEY_OS_VERSION = "osVersion";
	public static final String KEY_DEVICE_NAME = "deviceName";
	public static final String KEY_NETWORK_TYPE = "netType";
	public static final String KEY_OUT_ORDERNO = "outOrderNo";
	public static final String KEY_PRODUCT_NAME = "productName";
	public static final String KEY_PRODUCT_ID = "productId";
	public static final String KEY_QUANTITY = "quantity";
	public static final String KEY_PRODUCT_PRICE = "price";
	public static final String KEY_EXTRA_INFO = "extraInfo";
	public static final String KEY_PAYMETHOD_ID = "payMethod";
	public static final String KEY_SIGN = "sign";
	public static final String KEY_SIGN_TYPE = "signType";
	//after param
	public static final String KEY_ORDER_NO = "orderNo";
	public static final String KEY_CALLBACK_URL = "callbackUrl";

	/**
	 * Returns an empty string if signing or header building throws, so callers send an empty
	 * Authorization value instead of failing.
	 */
	public static String getOAuthHeader(String method,String mUrl,HashMap<String, ?> mParams){
		String headerValue = "";

		String consumerKey = SdkContext.getInstance().getConsumerKey();
		String consumerSecret = SdkContext.getInstance().getConsumerSecret();
		String tokenKey = SdkContext.getInstance().getTokenKey();
		String tokenSecret = SdkContext.getInstance().getTokenSecret();

		String timeStamp = OAuthUtils.getTimestamp();
		String nonce = OAuthUtils.getNonce();
		HashMap<String, String> oauthParams = new HashMap<String, String>();
		oauthParams.put("oauth_consumer_key", consumerKey);
		oauthParams.put("oauth_token", tokenKey);
		oauthParams.put("oauth_signature_method", "HMAC-SHA1");
		oauthParams.put("oauth_timestamp", timeStamp);
		oauthParams.put("oauth_nonce", nonce);
		oauthParams.put("oauth_version", "1.0");

		// The same nonce is passed in so the nonce that is signed equals the one placed in the
		// header.
		HashMap<String, String> signParams = getV2SignParams(nonce, mParams);
		try {
			// The TreeMap sorts the parameters by key, which gives OAuthUtils.sign a deterministic
			// order to build the signature base from.
			oauthParams.put("oauth_signature", OAuthUtils.sign(method, mUrl, new TreeMap<String, String>(signParams),
					consumerSecret, tokenSecret));
			headerValue = OAuthUtils.buildHeader(oauthParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return headerValue;
	}

	/**
	 * Request params are put after the oauth_* fields, so a request key with the same name
	 * overrides them; null keys are skipped, null values become "", and other values become their
	 * string form, e.g. a Float 6.0 becomes "6.0".
	 */
	private static HashMap<String, String> getV2SignParams(String nonce, HashMap<String, ?> mParams) {
		String consumerKey = SdkContext.getInstance().getConsumerKey();
		String tokenKey = SdkContext.getInstance().getTokenKey();
		String timeStamp = OAuthUtils.getTimestamp();
		HashMap<String, String> oauthParams = new HashMap<String, String>();
		oauthParams.put("oauth_consumer_key", consumerKey);
		oauthParams.put("oauth_token", tokenKey);
		oauthParams.put("oauth_signature_method", "HMAC-SHA1");
		oauthParams.put("oauth_timestamp", timeStamp);
		oauthParams.put("oauth_nonce", nonce);
		oauthParams.put("oauth_version", "1.0");

		if(mParams != null) {
			for (String key : mParams.keySet()) {
				if(key != null) {
					String data = mParams.get(key) == null ? "" : "" + mParams.get(key);
					oauthParams.put(key, data);
				}
			}
		}
		return oauthParams;
	}


}
