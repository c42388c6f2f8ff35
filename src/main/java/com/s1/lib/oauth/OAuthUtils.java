/*
 * Builds the parts of an OAuth 1.0 signed request. sign makes the signature from the method, URL
 * and parameters, and buildHeader turns name/value pairs into the Authorization text. Both
 * percent-encode through encode, so the signed text and the header text match.
 */
package com.s1.lib.oauth;

import android.util.Base64;

import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** OAuth 1.0 pieces: timestamp, nonce, the HMAC-SHA1 signature and the header text. */
public final class OAuthUtils {

    private static final SecureRandom RANDOM = new SecureRandom();

    private OAuthUtils() {
    }

    public static String getTimestamp() {
        // Whole seconds since the epoch, as OAuth timestamps use.
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    public static String getNonce() {
        // Masking the sign bit keeps the number non-negative, so the hex text has no minus sign
        // and at most 16 digits.
        return Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
    }

    /** "OAuth k1="v1", k2="v2"" from the name/value pairs, values percent-encoded. */
    public static String buildHeader(String... pairs) {
        StringBuilder sb = new StringBuilder("OAuth ");
        // A trailing name without a value is dropped. Example: ("a", "x y") gives OAuth a="x%20y".
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(pairs[i]).append("=\"").append(encode(pairs[i + 1])).append('"');
        }
        return sb.toString();
    }

    /** The header text of the name/value pairs of a map. */
    public static String buildHeader(Map<String, String> params) {
        // The pairs follow the map's iteration order.
        String[] pairs = new String[params.size() * 2];
        int i = 0;
        for (Map.Entry<String, String> e : params.entrySet()) {
            pairs[i++] = e.getKey();
            pairs[i++] = e.getValue();
        }
        return buildHeader(pairs);
    }

    /** The HMAC-SHA1 signature of method, url and the sorted params, keyed by both secrets. */
    public static String sign(String method, String url, Map<String, String> sortedParams,
                              String consumerSecret, String tokenSecret) throws Exception {
        StringBuilder params = new StringBuilder();
        for (Map.Entry<String, String> e : sortedParams.entrySet()) {
            if (params.length() > 0) {
                params.append('&');
            }
            params.append(encode(e.getKey())).append('=').append(encode(e.getValue()));
        }
        // Example: method post, URL "/p" and param a=1 give the base string POST&%2Fp&a%3D1.
        String base = method.toUpperCase() + "&" + encode(url) + "&" + encode(params.toString());
        // A null token secret encodes as "", so before a token exists the key ends with a lone &.
        String key = encode(consumerSecret) + "&" + encode(tokenSecret);
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
        return Base64.encodeToString(mac.doFinal(base.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    public static String encode(String s) {
        try {
            // URLEncoder does form encoding; the replacements make it the stricter
            // percent-encoding OAuth signs: a space becomes %20, * becomes %2A and ~ stays bare.
            // Null encodes as "".
            return URLEncoder.encode(s == null ? "" : s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (java.io.UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this is not expected to be reached.
            throw new IllegalStateException(e);
        }
    }
}
