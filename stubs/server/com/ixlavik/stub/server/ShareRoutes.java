package com.ixlavik.stub.server;

/** The share-template endpoint. */
public final class ShareRoutes {

    void register(StubServer server) {
    }
}
