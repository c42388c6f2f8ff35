package com.ixlavik.stub.server;

/** The pay server's endpoints. */
public final class PayRoutes {

    void register(StubServer server) {
    }
}
