/*
 * RequestHelper calls one of these per request, on its worker thread.
 */
package com.s1.lib.internal;

/** The result of a request to the SDK server. */
public interface RequestCallback {
    void onSuccess(Object response);

    void onFail(ServerError error);
}
