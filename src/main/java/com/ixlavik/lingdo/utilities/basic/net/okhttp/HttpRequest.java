/*
 * Builds an okhttp Request in steps: convert fixes the URL and params, chained calls pick the
 * method and add headers, and build turns them into the request. The params map is kept by
 * reference and read only in build, so changes made to it before build are seen.
 */
package com.ixlavik.lingdo.utilities.basic.net.okhttp;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

/** An HTTP request: GET sends its params as the query, POST as a form body. */
public class HttpRequest {

    public enum Method {
        GET, POST
    }

    private final String url;
    private final Map<String, ?> params;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    /**
     * GET unless method() is called; build reads it to decide whether params go into the query or
     * into a form.
     */
    private Method method = Method.GET;

    private HttpRequest(String url, Map<String, ?> params) {
        this.url = url;
        this.params = params;
    }

    public static HttpRequest convert(String url, Map<String, ?> params) {
        return new HttpRequest(url, params);
    }

    public HttpRequest method(Method method) {
        this.method = method;
        return this;
    }

    public HttpRequest addHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public HttpRequest headers(Map<String, String> headers) {
        // Adds to the headers already set rather than replacing them; a later value for the same
        // name wins.
        this.headers.putAll(headers);
        return this;
    }

    /** The okhttp request; a malformed URL throws IllegalArgumentException. */
    public Request build() {
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, ?> e : params.entrySet()) {
                // Null values are sent as empty strings and others through String.valueOf, e.g. 3
                // becomes "3".
                String value = e.getValue() == null ? "" : String.valueOf(e.getValue());
                if (method == Method.GET) {
                    urlBuilder.addQueryParameter(e.getKey(), value);
                } else {
                    form.add(e.getKey(), value);
                }
            }
        }
        Request.Builder builder = new Request.Builder().url(urlBuilder.build());
        for (Map.Entry<String, String> e : headers.entrySet()) {
            // header() replaces any earlier header of the same name, so each map entry gives one
            // header line.
            builder.header(e.getKey(), e.getValue() == null ? "" : e.getValue());
        }
        // A POST with no params still gets an empty form body.
        return method == Method.GET ? builder.get().build() : builder.post(form.build()).build();
    }
}
