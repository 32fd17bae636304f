/*
 * Part of the stand-in for the app's outside servers (see CityServer).
 */
package cityserver;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/** Paths to handlers. An exact path wins over a prefix; among prefixes the longest wins. */
final class RouteTable {

    /** The city-service server's root; {@link #app} paths are relative to it. */
    static final String APP = "/wcity/app/";

    /**
     * Answers one request. {@code params} holds the query string's and the form body's fields.
     * A returned {@link Reply} is sent as it is; any other value becomes the {@code data} of a
     * code-200 answer. An {@link ApiException} becomes an answer with its code and message.
     */
    @FunctionalInterface
    interface Handler {
        Object handle(Map<String, String> params, Exchange info) throws Exception;
    }

    private final Map<String, Handler> exact = new HashMap<>();
    private final TreeMap<String, Handler> prefixes = new TreeMap<>();

    /** A path of the city-service server, e.g. {@code app("user/getNewToken", ...)}. */
    void app(String path, Handler handler) {
        exact(APP + path, handler);
    }

    /** A full path, e.g. "/geosearch/v3/nearby". */
    void exact(String path, Handler handler) {
        if (exact.put(path, handler) != null) {
            throw new IllegalStateException("route registered twice: " + path);
        }
    }

    /** Every path starting with {@code prefix}; {@link Exchange#rest()} gives the remainder. */
    void prefix(String prefix, Handler handler) {
        if (prefixes.put(prefix, handler) != null) {
            throw new IllegalStateException("route registered twice: " + prefix + "*");
        }
    }

    /** The handler for a path, with the part after its prefix ("" for an exact path). */
    record Match(Handler handler, String rest) {
    }

    /** The route for {@code path}, or null when none. */
    Match find(String path) {
        Handler handler = exact.get(path);
        if (handler != null) {
            return new Match(handler, "");
        }
        for (Map.Entry<String, Handler> entry : prefixes.descendingMap().entrySet()) {
            if (path.startsWith(entry.getKey())) {
                return new Match(entry.getValue(), path.substring(entry.getKey().length()));
            }
        }
        return null;
    }
}
