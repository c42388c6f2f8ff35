/*
 * Constants only; the private constructor keeps the class from being instantiated.
 */
package com.dorribex.android.noui.bean;

/** Action ids reported to the tracking API. */
public final class TrackEvents {
    public static final int REGISTER_FAILED = 1103;

    private TrackEvents() {
    }
}
