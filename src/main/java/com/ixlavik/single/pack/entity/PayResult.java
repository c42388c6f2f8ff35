/*
 * Mutable record of one payment outcome, with public fields, handed to the game's listeners. Each
 * constructor chains to the shorter one and adds fields, so fields a constructor does not take
 * stay null or 0. DebugRunable, for instance, uses the five-argument form with 0 for method id and
 * type, leaving orderId and extra null.
 */
package com.ixlavik.single.pack.entity;

/**
 * A payment's outcome for the game. code: 0 paid, -1 failed, -2 cancelled, 2000 need login, 2001
 * channel login expired.
 */
public class PayResult {
    public int code;
    public String message;
    public String identifier;
    public int methodId;
    public int methodType;
    public String orderId;
    public String extra;
    /**
     * Zero unless the eight-argument constructor is used or the field is set directly.
     */
    public long orderCreatedTime;

    public PayResult(int code, String message, String identifier, int methodId, int methodType) {
        this.code = code;
        this.message = message;
        this.identifier = identifier;
        this.methodId = methodId;
        this.methodType = methodType;
    }

    public PayResult(int code, String message, String identifier, int methodId, int methodType, String orderId) {
        this(code, message, identifier, methodId, methodType);
        this.orderId = orderId;
    }

    public PayResult(int code, String message, String identifier, int methodId, int methodType, String orderId,
                     String extra, long orderCreatedTime) {
        this(code, message, identifier, methodId, methodType, orderId);
        this.extra = extra;
        this.orderCreatedTime = orderCreatedTime;
    }

    @Override
    public String toString() {
        // Leaves out methodType, extra and orderCreatedTime, so two results that differ only in
        // those print the same.
        return "PayResult{code=" + code + ", message=" + message + ", identifier=" + identifier + ", methodId="
                + methodId + ", orderId=" + orderId + "}";
    }
}
