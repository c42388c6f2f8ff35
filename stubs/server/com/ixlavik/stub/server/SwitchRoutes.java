package com.ixlavik.stub.server;

/** The switch (H5) pay endpoints. */
public final class SwitchRoutes {

    void register(StubServer server) {
    }
}
