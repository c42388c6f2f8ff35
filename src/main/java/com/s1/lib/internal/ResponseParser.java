/*
 * Wraps one Response so it can go through HttpHelper.parseResponse, either to a given class or,
 * through parseObject, to a JSONObject when the text is JSON.
 */
package com.s1.lib.internal;

import com.s1.lib.net.Response;

import org.json.JSONObject;

/** Reads a {@link Response} as {@link HttpHelper#parseResponse} does. */
public class ResponseParser {
    private final Response response;

    public ResponseParser(Response response) {
        this.response = response;
    }

    public Object parse(Class<?> cls) {
        return HttpHelper.parseResponse(response.code, response.body, cls);
    }

    /** A ServerError, or the answer as a JSONObject (its text when it is not JSON). */
    public Object parseObject() {
        Object parsed = parse(null);
        try {
            // Only a String result is tried as JSON; any other result passes through untouched,
            // and text that JSONObject rejects goes back as plain text.
            return parsed instanceof String ? new JSONObject((String) parsed) : parsed;
        } catch (Exception e) {
            return parsed;
        }
    }
}
