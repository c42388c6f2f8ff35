package com.ixlavik.stub.server;

/** The app update endpoints. */
public final class UpdateRoutes {

    void register(StubServer server) {
    }
}
