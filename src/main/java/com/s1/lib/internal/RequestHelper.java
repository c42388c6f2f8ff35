/*
 * Runs each SDK request as a task on a shared cached thread pool: build the signed request, send
 * it on okhttp's client, parse the answer, then call back. Results are sorted by type: a
 * ServerError, a null parse or an illegal URL goes to onFail, and anything else goes to onSuccess.
 * The callback runs on the worker thread, so callers that touch the UI must switch threads
 * themselves.
 */
package com.s1.lib.internal;

import com.s1.lib.config.SdkConfig;
import com.s1.lib.net.Response;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Requests to the SDK server on a worker thread; the callback runs there too. */
public final class RequestHelper {

    /**
     * A cached pool adds threads as requests overlap and reuses idle ones.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private RequestHelper() {
    }

    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }

    /**
     * Sends method to path (relative to SdkConfig.baseUrl unless it starts with "http"). The
     * callback gets the answer parsed as {@link HttpHelper#parseResponse} does, or onFail.
     */
    public static void request(final String method, final String path, final Map<String, ?> params, final int flags,
                               final Class<?> cls, final RequestCallback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Object result;
                try {
                    HttpHelper.RequestBuilder builder = new HttpHelper.RequestBuilder();
                    builder.setMethod(method);
                    // "http" also matches "https", so absolute URLs skip baseUrl; path
                    // "account/guest" with baseUrl "x/" becomes "x/account/guest".
                    builder.setUrl(path != null && path.startsWith("http") ? path : SdkConfig.baseUrl + path);
                    builder.setFlags(flags);
                    if (params != null) {
                        builder.setParams(params);
                    }
                    // makeRequest returns the response itself, so this worker thread waits for the
                    // answer.
                    Response response = builder.build().makeRequest(HttpHelper.getRequestContext());
                    result = HttpHelper.parseResponse(response.code, response.body, cls);
                    if (result == null) {
                        // A class was given but the body did not parse, so the raw answer becomes
                        // the error.
                        result = new ServerError(response.code, response.body);
                    }
                } catch (IllegalArgumentException e) {
                    // Code 603 with this fixed message marks a URL that could not be used.
                    result = new ServerError(603, "request url Illegal");
                }
                if (result instanceof ServerError) {
                    callback.onFail((ServerError) result);
                } else {
                    callback.onSuccess(result);
                }
            }
        });
    }

    /** The answer's text, as request does with no class. */
    public static void requestText(String method, String path, Map<String, ?> params, int flags,
                                   RequestCallback callback) {
        request(method, path, params, flags, null, callback);
    }
}
