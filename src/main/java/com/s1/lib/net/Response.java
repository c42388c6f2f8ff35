/*
 * Immutable result of one Request, holding only its status and text.
 */
package com.s1.lib.net;

/** An answer from the server: the HTTP status (-1 when none came) and the body text. */
public class Response {
    public final int code;
    public final String body;

    public Response(int code, String body) {
        this.code = code;
        this.body = body;
    }
}
