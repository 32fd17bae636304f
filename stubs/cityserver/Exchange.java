/*
 * Part of the stand-in for the app's outside servers (see CityServer).
 */
package cityserver;

import com.sun.net.httpserver.HttpExchange;

/** What a handler may need besides the parameters: the request and the server's state. */
final class Exchange {

    private final CityServer server;
    private final HttpExchange exchange;
    private final String rest;
    private final byte[] body;

    Exchange(CityServer server, HttpExchange exchange, String rest, byte[] body) {
        this.server = server;
        this.exchange = exchange;
        this.rest = rest;
        this.body = body;
    }

    String method() {
        return exchange.getRequestMethod();
    }

    String path() {
        return exchange.getRequestURI().getPath();
    }

    /** For a prefix route, the part of the path after the prefix; "" for an exact route. */
    String rest() {
        return rest;
    }

    String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    /** The raw request body (a multipart upload, say). */
    byte[] body() {
        return body;
    }

    /** An address on this server: {@code url("wcity/app/x")} gives "http://127.0.0.1:port/wcity/app/x". */
    String url(String path) {
        if (path == null || path.isEmpty() || path.matches("(?i)^[a-z][a-z0-9+.-]*://.*")) {
            return path;
        }
        return server.baseUrl() + (path.startsWith("/") ? path.substring(1) : path);
    }

    Accounts accounts() {
        return server.accounts();
    }

    DataFile data() {
        return server.data();
    }
}
