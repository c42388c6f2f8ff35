/*
 * Runs an HttpRequest on one shared okhttp client and reports each outcome through the
 * BasicCallback. A request that cannot be built is reported at once on the caller's thread.
 * Network failures, non-2xx statuses and parse exceptions go to onError with the status, or -1
 * when no answer came. Only a 2xx body that parsed reaches onResponse.
 */
package com.ixlavik.lingdo.utilities.basic.net.okhttp;

import com.ixlavik.lingdo.utilities.basic.net.okhttp.callback.BasicCallback;
import com.ixlavik.lingdo.utilities.basic.net.okhttp.exception.BasicException;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/** Sends requests on okhttp's threads; the callback runs there too. */
public final class HttpManager {

    /**
     * Shared by every request so okhttp pools connections and threads; 15 s to connect, 20 s per
     * read.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).build();

    private HttpManager() {
    }

    public static OkHttpClient getClient() {
        return CLIENT;
    }

    public static <T> void loadHttpRequest(HttpRequest request, final BasicCallback<T> callback) {
        final okhttp3.Request call;
        try {
            call = request.build();
        } catch (IllegalArgumentException e) {
            callback.onError(new BasicException(-1, e.getMessage()), -1);
            return;
        }
        CLIENT.newCall(call).enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                callback.onError(new BasicException(-1, e.toString()), -1);
            }

            @Override
            public void onResponse(Call c, Response response) throws IOException {
                int code = response.code();
                // A body can be read only once, so it is read here as text for both paths; a
                // missing body becomes an empty string.
                String body = response.body() == null ? "" : response.body().string();
                if (!response.isSuccessful()) {
                    callback.onError(new BasicException(code, body), code);
                    return;
                }
                T parsed;
                try {
                    parsed = callback.parseResponse(body);
                } catch (Exception e) {
                    callback.onError(new BasicException(code, e.toString()), code);
                    return;
                }
                callback.onResponse(parsed, code);
            }
        });
    }
}
