package com.ixlavik.stub.server;

/** The account server's endpoints. */
public final class AccountRoutes {

    void register(StubServer server) {
    }
}
