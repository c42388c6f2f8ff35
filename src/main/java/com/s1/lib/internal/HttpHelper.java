/*
 * Builds the SDK's signed requests and turns server answers into result objects. RequestBuilder
 * gathers method, URL, flags, params and headers. Its build adds an OAuth Authorization header
 * from buildAuthorization when FLAG_SIGN is set. RequestHelper sends the request on the shared
 * okhttp client from getRequestContext, then parseResponse maps the status and body to a
 * ServerError, the text, or a parsed object.
 */
package com.s1.lib.internal;

import com.google.gson.Gson;
import com.ixlavik.lingdo.utilities.basic.net.okhttp.HttpManager;
import com.s1.lib.net.Request;
import com.s1.lib.oauth.OAuthUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.OkHttpClient;

/**
 * Requests to the SDK server and its answers. Flags: 0x1 signs the request with the game's key
 * (OAuth 1.0, HMAC-SHA1), 0x100 adds the player's token to the signature.
 *
 * <p>The server answers {"result": ...} on success and {"error_code": n, "error": "..."} on a
 * failure; any status other than 200 is a failure too.
 */
public final class HttpHelper {

    public static final int FLAG_SIGN = 0x1;
    /**
     * Works only together with FLAG_SIGN, since the header is built only when that bit is set;
     * flags 0x101 sign with both the game key and the token.
     */
    public static final int FLAG_TOKEN = 0x100;

    private HttpHelper() {
    }

    public static final class RequestBuilder {
        private String method = "GET";
        private String url;
        private int flags;
        /**
         * Twenty seconds in milliseconds, passed to Request as it is.
         */
        private long timeout = 20000L;
        private Map<String, ?> params = new HashMap<String, Object>();
        private final Map<String, String> headers = new LinkedHashMap<String, String>();

        public void setMethod(String method) {
            this.method = method;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setFlags(int flags) {
            this.flags = flags;
        }

        public void setTimeout(long timeout) {
            this.timeout = timeout;
        }

        public void setParams(Map<String, ?> params) {
            // Keeps the caller's map itself, not a copy.
            this.params = params;
        }

        public void addHeader(String name, String value) {
            headers.put(name, value);
        }

        /** A request signed as its flags say, unless an Authorization header was given. */
        public Request build() {
            // The header goes into this builder's own map, so calling build again reuses the first
            // signature instead of making a new one.
            if ((flags & FLAG_SIGN) != 0 && !headers.containsKey("Authorization")) {
                headers.put("Authorization", buildAuthorization(url, flags, method));
            }
            return new Request(method, url, params, headers, timeout);
        }
    }

    public static OkHttpClient getRequestContext() {
        return HttpManager.getClient();
    }

    /** The OAuth Authorization header for a request to url with this method. */
    public static String buildAuthorization(String url, int flags, String method) {
        SdkContext store = SdkContext.getInstance();
        // The TreeMap keeps the oauth_ entries sorted by name when they are handed to sign and
        // buildHeader.
        TreeMap<String, String> oauth = new TreeMap<String, String>();
        oauth.put("oauth_consumer_key", store.getConsumerKey());
        oauth.put("oauth_nonce", OAuthUtils.getNonce());
        oauth.put("oauth_signature_method", "HMAC-SHA1");
        oauth.put("oauth_timestamp", OAuthUtils.getTimestamp());
        oauth.put("oauth_version", "1.0");
        // Stays empty unless a token is added, and is passed to sign as the token secret either
        // way.
        String tokenSecret = "";
        // FLAG_TOKEN with no stored token key is not an error: the request is signed as if the
        // flag were absent.
        if ((flags & FLAG_TOKEN) != 0 && store.getTokenKey() != null) {
            oauth.put("oauth_token", store.getTokenKey());
            tokenSecret = store.getTokenSecret();
        }
        // The query string is cut off before signing, e.g. "a/b?x=1" is signed as "a/b".
        int query = url.indexOf('?');
        try {
            oauth.put("oauth_signature", OAuthUtils.sign(method, query < 0 ? url : url.substring(0, query), oauth,
                    store.getConsumerSecret(), tokenSecret));
        } catch (Exception e) {
            // The rethrown exception is not an IllegalArgumentException, so RequestHelper's catch
            // does not turn it into a ServerError.
            throw new IllegalStateException(e);
        }
        return OAuthUtils.buildHeader(oauth);
    }

    /**
     * A ServerError for a failed answer; else the body text when cls is null, or the "result"
     * (or the whole body) parsed into cls, or null when it does not parse.
     */
    public static Object parseResponse(int code, String body, Class<?> cls) {
        // Any status but 200, other 2xx codes such as 201 included, is a failure that carries the
        // raw body as its message.
        if (code != 200) {
            return new ServerError(code, body);
        }
        JSONObject json = null;
        try {
            // A body that is not a JSON object, e.g. plain text, a JSON array or null, leaves json
            // null.
            json = new JSONObject(body);
        } catch (Exception e) {
            // not JSON: passed on as text
        }
        if (json != null && json.has("error_code")) {
            // The error text falls back to the whole body when "error" is missing, e.g.
            // {"error_code":5} gives a ServerError with code 5 and that body.
            return new ServerError(json.optInt("error_code"), json.optString("error", body));
        }
        if (cls == null) {
            // With no class the text is returned, and a null body becomes an empty string.
            return body == null ? "" : body;
        }
        try {
            // {"result":{"a":1}} parses {"a":1}, while a body without "result" is parsed whole;
            // RequestHelper turns the null from a failed parse into a ServerError.
            String part = json != null && json.has("result") ? json.get("result").toString() : body;
            return new Gson().fromJson(part, cls);
        } catch (Exception e) {
            return null;
        }
    }
}
