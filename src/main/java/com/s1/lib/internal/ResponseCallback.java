/*
 * Adapts the HTTP library's callback so that the raw body text is the parsed result and errors
 * reach subclasses without the status code.
 */
package com.s1.lib.internal;

import com.ixlavik.lingdo.utilities.basic.net.okhttp.callback.BasicCallback;
import com.ixlavik.lingdo.utilities.basic.net.okhttp.exception.BasicException;

/** Takes an answer's text from {@link com.ixlavik.lingdo.utilities.basic.net.okhttp.HttpManager}. */
public abstract class ResponseCallback extends BasicCallback<Object> {

    @Override
    public Object parseResponse(String body) {
        return body;
    }

    /**
     * Final, so every error is routed to the one-argument onError and subclasses cannot handle the
     * code version instead.
     */
    @Override
    public final void onError(BasicException e, int code) {
        onError(e);
    }

    public abstract void onError(BasicException e);

    public abstract void onResult(String msg);
}
