/*
 * Immutable value a plugin passes to a PluginResultHandler: a status plus an untyped payload.
 */
package com.s1.lib.plugin;

/** The outcome a plugin hands back: a status and, optionally, a message or any data. */
public class PluginResult {

    public enum Status {
        OK, ERROR, CANCEL
    }

    private final Status status;
    private final Object data;

    public PluginResult(Status status) {
        this(status, null);
    }

    public PluginResult(Status status, Object data) {
        this.status = status;
        this.data = data;
    }

    public Status getStatus() {
        return status;
    }

    public Object getData() {
        return data;
    }

    /**
     * Same payload as getData.
     */
    public Object getValue() {
        return data;
    }

    /**
     * Null when there is no payload, else the payload's toString.
     */
    public String getMessage() {
        return data == null ? null : data.toString();
    }
}
