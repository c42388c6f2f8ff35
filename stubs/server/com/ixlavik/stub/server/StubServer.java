package com.ixlavik.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the SDK's servers (init, accounts, pay, switch pay, share templates, updates): one
 * small HTTP server on loopback. The JVM's http proxy setting points every http host at it, so the
 * game's "server_url" and the absolute URLs in the code reach it; routing is by path alone. Each
 * area's endpoints live in its own *Routes class.
 */
public final class StubServer {

    /** One request as the server saw it. */
    public static final class Call {
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> params;
        public final Map<String, String> headers;

        Call(String method, String host, String path, Map<String, String> params, Map<String, String> headers) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.params = params;
            this.headers = headers;
        }

        public String param(String name) {
            return params.get(name);
        }

        /** A value of the OAuth Authorization header, or null. */
        public String oauth(String name) {
            String header = headers.get("authorization");
            if (header == null) {
                return null;
            }
            for (String part : header.replaceFirst("^OAuth\\s*", "").split(",\\s*")) {
                int eq = part.indexOf('=');
                if (eq > 0 && part.substring(0, eq).trim().equals(name)) {
                    return decode(part.substring(eq + 1).trim().replace("\"", ""));
                }
            }
            return null;
        }
    }

    public interface Route {
        /** The status and body to answer. */
        Object[] handle(Call call) throws Exception;
    }

    private static StubServer instance;

    private final HttpServer server;
    private final Map<String, Route> routes = new HashMap<String, Route>();
    public final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());

    public final InitRoutes init = new InitRoutes();
    public final AccountRoutes accounts = new AccountRoutes();
    public final PayRoutes pay = new PayRoutes();
    public final SwitchRoutes switchPay = new SwitchRoutes();
    public final ShareRoutes share = new ShareRoutes();
    public final UpdateRoutes update = new UpdateRoutes();

    private StubServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) {
                serve(exchange);
            }
        });
        init.register(this);
        accounts.register(this);
        pay.register(this);
        switchPay.register(this);
        share.register(this);
        update.register(this);
        server.start();
    }

    /** The running server, started on first use, with the JVM's http proxy pointed at it. */
    public static synchronized StubServer get() throws Exception {
        if (instance == null) {
            instance = new StubServer();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(instance.port()));
        }
        return instance;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** The calls made to a path, oldest first. */
    public List<Call> callsTo(String path) {
        List<Call> found = new ArrayList<Call>();
        synchronized (calls) {
            for (Call call : calls) {
                if (call.path.equals(path)) {
                    found.add(call);
                }
            }
        }
        return found;
    }

    public static Object[] ok(Object result) {
        return new Object[]{200, new JSONObject(Collections.singletonMap("result", result)).toString()};
    }

    public static Object[] error(int code, String message) {
        Map<String, Object> body = new HashMap<String, Object>();
        body.put("error_code", code);
        body.put("error", message);
        return new Object[]{200, new JSONObject(body).toString()};
    }

    private void serve(HttpExchange exchange) {
        try {
            URI uri = exchange.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
            Map<String, String> params = new HashMap<String, String>();
            parseQuery(uri.getRawQuery(), params);
            parseQuery(new String(readAll(exchange.getRequestBody()), "UTF-8"), params);
            Map<String, String> headers = new HashMap<String, String>();
            for (String name : exchange.getRequestHeaders().keySet()) {
                headers.put(name.toLowerCase(), exchange.getRequestHeaders().getFirst(name));
            }
            String path = uri.getPath().replaceFirst("^/", "");
            Call call = new Call(exchange.getRequestMethod(), host, path, params, headers);
            calls.add(call);
            Route route = routes.get(path);
            Object[] answer = route == null ? new Object[]{404, "{\"error_code\":404,\"error\":\"no such path\"}"}
                    : route.handle(call);
            byte[] body = answer[1] instanceof byte[] ? (byte[]) answer[1] : String.valueOf(answer[1]).getBytes("UTF-8");
            exchange.sendResponseHeaders((Integer) answer[0], body.length == 0 ? -1 : body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            exchange.close();
        }
    }

    private static void parseQuery(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
