/*
 * Message, desc and data all hold the same text; code is kept apart so callers can branch on it
 * without reading the text.
 */
package com.ixlavik.lingdo.utilities.basic.net.okhttp.exception;

/** A failed HTTP call: the status code (-1 when no answer came) and the body or the cause. */
public class BasicException extends Exception {
    private final int code;
    private final String desc;

    public BasicException(int code, String desc) {
        super(desc);
        this.code = code;
        this.desc = desc;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getData() {
        return desc;
    }
}
