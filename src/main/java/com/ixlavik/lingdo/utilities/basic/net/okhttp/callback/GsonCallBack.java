/*
 * Gson-based parsing for HttpManager callbacks.
 */
package com.ixlavik.lingdo.utilities.basic.net.okhttp.callback;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;

/** Parses the body with Gson into the type argument of the subclass. */
public abstract class GsonCallBack<T> extends BasicCallback<T> {
    @Override
    public T parseResponse(String body) {
        // Reads T from the direct superclass's type argument, so only a subclass that names T
        // itself, e.g. new GsonCallBack<Foo>(){}, gets a ParameterizedType here.
        ParameterizedType type = (ParameterizedType) getClass().getGenericSuperclass();
        return new Gson().fromJson(body, type.getActualTypeArguments()[0]);
    }
}
