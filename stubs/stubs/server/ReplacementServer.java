package stubs.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Replacement for the app's outside servers (stand-in, not the real services): one small HTTP
 * server on loopback, run in-process by the tests and the start. It keeps its state in memory
 * ({@link ServerState}) and answers from that state and the request. The first label of a
 * placeholder host is the first path segment: https://tower.example/api/x is served at
 * /tower/api/x, https://login.example/token at /login/token. Most answers are JSON; the pages a
 * WebView shows are HTML.
 */
public class ReplacementServer {
    public final ServerState state = new ServerState();
    private HttpServer server;
    private String baseUrl;

    /** Starts on a free loopback port; returns the base URL "http://127.0.0.1:PORT". */
    public synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", this::handle);
            server.start();
            baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        return baseUrl;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    /** Creates an account directly, as a sign-up would; false if it exists. */
    public boolean addAccount(String email, String password) {
        synchronized (state) {
            return state.addAccount(email, password) != null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = new Request(exchange);
            synchronized (state) {
                switch (request.service) {
                    case "login": reply = IdentityProvider.handle(state, request); break;
                    case "tower": reply = Tower.handle(state, request); break;
                    case "portal": reply = Portal.handle(state, request); break;
                    case "accounts": reply = Accounts.handle(state, request); break;
                    case "pwm-server": reply = MfaServer.handle(state, request); break;
                    case "omega": reply = Omega.handle(state, request); break;
                    case "vault-service": reply = VaultService.handle(state, request); break;
                    case "idsecurity": reply = IdSecurity.handle(state, request); break;
                    default: reply = null;
                }
            }
            if (reply == null) {
                reply = Reply.error(404, "not_found");
            }
        } catch (RuntimeException e) {
            reply = Reply.error(500, "server_error");
        }
        byte[] bytes = (reply.html != null ? reply.html : reply.json.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.html != null ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
        reply.headers.forEach((name, value) -> exchange.getResponseHeaders().add(name, value));
        exchange.sendResponseHeaders(reply.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A request: method, service (first path segment), the path after it, headers and body. */
    static class Request {
        final String method, service, path, body;
        private final HttpExchange exchange;

        Request(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            String full = exchange.getRequestURI().getPath();
            int slash = full.indexOf('/', 1);
            service = slash < 0 ? full.substring(1) : full.substring(1, slash);
            path = slash < 0 ? "" : full.substring(slash);
            body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        }

        String header(String name) {
            String value = exchange.getRequestHeaders().getFirst(name);
            return value == null ? "" : value;
        }

        /** The body as form fields (application/x-www-form-urlencoded). */
        Map<String, String> form() {
            Map<String, String> fields = new HashMap<>();
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            return fields;
        }

        /** A value from the Cookie header; "" if absent. */
        String cookie(String name) {
            for (String part : header("Cookie").split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) {
                    return kv[1];
                }
            }
            return "";
        }

        /** A query parameter; "" if absent. */
        String query(String name) {
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) {
                    return URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
                }
            }
            return "";
        }
    }

    /** An HTTP status and a JSON body. */
    static class Reply {
        final int status;
        final JsonObject json;

        Reply(int status, JsonObject json) {
            this.status = status;
            this.json = json;
        }

        static Reply error(int status, String error) {
            JsonObject json = new JsonObject();
            json.addProperty("error", error);
            return new Reply(status, json);
        }

        /** An HTML page instead of JSON (the pages a WebView shows). */
        String html;
        /** Extra response headers, e.g. Location and Set-Cookie. */
        final Map<String, String> headers = new HashMap<>();

        static Reply html(int status, String html) {
            Reply reply = new Reply(status, null);
            reply.html = html;
            return reply;
        }
    }
}
