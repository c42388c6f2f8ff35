/*
 * Wraps one HTTP call. The constructor fixes the method, URL, parameters and headers in the
 * library's HttpRequest, and makeRequest runs the call synchronously with OkHttp, turning every
 * outcome into a Response. It must therefore be called off the main thread.
 */
package com.s1.lib.net;

import com.ixlavik.lingdo.utilities.basic.net.okhttp.HttpRequest;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/** A request built by {@link com.s1.lib.internal.HttpHelper.RequestBuilder}; runs on the caller's thread. */
public class Request {
    private final HttpRequest request;
    /**
     * Limit on the whole call, in milliseconds.
     */
    private final long timeout;

    public Request(String method, String url, Map<String, ?> params, Map<String, String> headers, long timeout) {
        // method must match a HttpRequest.Method constant name exactly, or valueOf throws
        // IllegalArgumentException.
        this.request = HttpRequest.convert(url, params).method(HttpRequest.Method.valueOf(method)).headers(headers);
        this.timeout = timeout;
    }

    /** Sends the request with the given client; a malformed URL throws IllegalArgumentException. */
    public Response makeRequest(OkHttpClient client) {
        okhttp3.Request call = request.build();
        try {
            // newBuilder shares the client's pool and settings, so only this call gets the timeout
            // and the given client is left unchanged.
            okhttp3.Response response = client.newBuilder().callTimeout(timeout, TimeUnit.MILLISECONDS).build()
                    .newCall(call).execute();
            try {
                // A missing body reads as ""; string() reads the whole body into memory.
                return new Response(response.code(), response.body() == null ? "" : response.body().string());
            } finally {
                // Closed in finally, so the connection is freed even when reading the body fails.
                response.close();
            }
        } catch (IOException e) {
            // Network failures and timeouts become code -1 with the exception text as body, so
            // callers never see an IOException.
            return new Response(-1, e.toString());
        }
    }
}
