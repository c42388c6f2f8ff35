package com.dsstate.v2;

import com.dsstate.v2.vo.RequestVo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the analytics jar's ("dlog") API: it keeps each event it is given in
 * {@link #events}, one line each (the event's name, then its values), instead of sending it.
 */
public final class DsStateV2API {

    /** The events received, oldest first. */
    public static final List<String> events = new CopyOnWriteArrayList<String>();
    private static String gameUid;

    private DsStateV2API() {
    }

    public static void setGameUid(String uid) {
        gameUid = uid;
    }

    public static void PlayerLogin(RequestVo vo) {
        record("PlayerLogin", vo);
    }

    public static void PlayerLogout(RequestVo vo) {
        record("PlayerLogout", vo);
    }

    public static void PlayerRegister(RequestVo vo) {
        record("PlayerRegister", vo);
    }

    static void record(String name, Object... values) {
        StringBuilder line = new StringBuilder(name);
        for (Object value : values) {
            line.append(' ').append(value);
        }
        events.add(line.append(" gameUid=").append(gameUid).toString());
    }
}
