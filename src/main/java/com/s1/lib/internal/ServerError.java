/*
 * Plain holder of an error code and its detail text, printed as a small JSON object.
 */
package com.s1.lib.internal;

/** An error answered by the SDK server, or met on the way to it. */
public class ServerError {
    public int err_code;
    public String err_detail;

    public ServerError() {
    }

    public ServerError(int code, String detail) {
        err_code = code;
        err_detail = detail;
    }

    @Override
    public String toString() {
        // quote escapes the detail, so quotes or backslashes in it keep the output valid JSON.
        return "{\"err_code\":" + err_code + ",\"err_detail\":" + org.json.JSONObject.quote(err_detail) + "}";
    }
}
