package com.dsstate.v2;

import android.content.Context;

import com.s1.lib.plugin.Plugin;

/**
 * Stand-in for the analytics jar's "dlog" plugin: custom events and the exit are kept in
 * {@link DsStateV2API#events} like the player events.
 */
public class DlogPlugin extends Plugin {

    @Override
    protected void onInitialize(Context context) {
    }

    public void CustomEvent(String eventId, String param, String value) {
        DsStateV2API.record("CustomEvent", eventId, param, value);
    }

    public void CustomEventSdk(String eventId, String param, String value, String extra) {
        DsStateV2API.record("CustomEventSdk", eventId, param, value, extra);
    }

    public void onExit() {
        DsStateV2API.record("onExit");
    }
}
