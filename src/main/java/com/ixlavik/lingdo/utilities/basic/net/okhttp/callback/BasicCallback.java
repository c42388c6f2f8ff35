/*
 * HttpManager calls parseResponse first on a 2xx body, then either onResponse with its result or
 * onError; both get the HTTP status, or -1 when no answer came.
 */
package com.ixlavik.lingdo.utilities.basic.net.okhttp.callback;

import com.ixlavik.lingdo.utilities.basic.net.okhttp.exception.BasicException;

/** Receives the outcome of {@link com.ixlavik.lingdo.utilities.basic.net.okhttp.HttpManager#loadHttpRequest}. */
public abstract class BasicCallback<T> {

    /** Turns a successful body into the response type. */
    public abstract T parseResponse(String body) throws Exception;

    public abstract void onResponse(T response, int code);

    public abstract void onError(BasicException e, int code);
}
