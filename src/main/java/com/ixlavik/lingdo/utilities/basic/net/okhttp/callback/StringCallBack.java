/*
 * Callback whose response is the raw body text, unchanged.
 */
package com.ixlavik.lingdo.utilities.basic.net.okhttp.callback;

public abstract class StringCallBack extends BasicCallback<String> {
    @Override
    public String parseResponse(String body) {
        return body;
    }
}
