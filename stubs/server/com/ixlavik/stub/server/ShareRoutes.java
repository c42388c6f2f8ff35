package com.ixlavik.stub.server;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The share-template endpoint ("sns/shareTemplet"): the game's share templates by identifier, each a
 * link and a text; an unknown identifier is an error.
 */
public final class ShareRoutes {

    private final Map<String, JSONObject> templets = new ConcurrentHashMap<String, JSONObject>();

    /** Adds or replaces the template with this identifier, as the game's operator would. */
    public void add(String identifier, String link, String text) throws Exception {
        templets.put(identifier, new JSONObject().put("link", link).put("text", text));
    }

    void register(StubServer server) {
        server.route("sns/shareTemplet", call -> {
            JSONObject templet = templets.get(String.valueOf(call.param("identifier")));
            return templet == null ? StubServer.error(1201, "no such templet")
                    : StubServer.ok(new JSONObject().put("templet", templet));
        });
    }
}
