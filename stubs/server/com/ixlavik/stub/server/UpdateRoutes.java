package com.ixlavik.stub.server;

import java.util.Arrays;

/**
 * Stand-in for the SDK's update download server: serves the game's new apk at update/game.apk
 * (by path, whatever the host, e.g. http://download.sdk.example/update/game.apk).
 */
public final class UpdateRoutes {

    /** The apk's bytes. */
    public final byte[] apk = new byte[4096];

    UpdateRoutes() {
        Arrays.fill(apk, (byte) 'k');
    }

    void register(StubServer server) {
        server.route("update/game.apk", new StubServer.Route() {
            @Override
            public Object[] handle(StubServer.Call call) {
                return new Object[]{200, apk};
            }
        });
    }
}
