package com.ixlavik.stub.server;

import org.json.JSONObject;

/** The SDK server's game init: code 1 lets the game start, 0 refuses it. */
public final class InitRoutes {

    /** What the next init answers; a test may set 0. */
    public volatile int code = 1;
    /** The update notice the next init answers with, or null for none. */
    public volatile JSONObject update;

    void register(StubServer server) {
        server.route("game/init", new StubServer.Route() {
            @Override
            public Object[] handle(StubServer.Call call) throws Exception {
                if (call.oauth("oauth_consumer_key") == null) {
                    return StubServer.error(401, "unsigned request");
                }
                JSONObject answer = new JSONObject();
                answer.put("code", code);
                answer.putOpt("update", update);
                return new Object[]{200, answer.toString()};
            }
        });
    }
}
