/*
 * Stand-in for the app's outside servers: the city-service server (paths under /wcity/app/),
 * and, as areas add them, the LBS cloud search and the weather service. It runs on the JDK's
 * HTTP server, keeps its state in memory and reads its lists from data.json.
 */
package cityserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The server: starts, stops, and hands each request to the route registered for its path. */
public final class CityServer {

    private final HttpServer http;
    private final ExecutorService executor;
    private final DataFile data = DataFile.load();
    private final Accounts accounts = new Accounts();
    private final RouteTable routes = new RouteTable();
    private final ProvidentRoutes provident = new ProvidentRoutes();

    /** The areas of the server. A new area implements {@link Routes} and is added here. */
    private List<Routes> areas() {
        return List.of(
                new StartRoutes(),
                new FileRoutes(),
                new AccountRoutes(),
                new InfoRoutes(),
                new BusRoutes(),
                new LbsRoutes(),
                new GreenWayRoutes(),
                new EnvironmentRoutes(),
                provident,
                new SocialRoutes(),
                new AgencyRoutes(),
                new InteractionRoutes());
    }

    private CityServer(int port) throws IOException {
        for (Routes area : areas()) {
            area.register(routes);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "cityserver");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts a server on 127.0.0.1; port 0 takes any free port. */
    public static CityServer start(int port) {
        try {
            return new CityServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot start the city server on port " + port, e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:&lt;port&gt;/" */
    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Creates the account of this mobile if it is new, signs it in and returns a fresh token. */
    public String createAccount(String mobile) {
        return accounts.signIn(mobile);
    }

    /** The SMS code last issued for this mobile while it is still accepted (the SMS the user reads), else null. */
    public String lastSmsCode(String mobile) {
        return accounts.codeOf(mobile);
    }

    /** The contents of the feedback this mobile's account sent, oldest first. */
    public List<String> feedbackOf(String mobile) {
        synchronized (accounts) {
            return accounts.account(mobile).feedback.stream().map(Accounts.Feedback::content).toList();
        }
    }

    /** The last code the provident-fund area sent to this phone (registration, password reset), or null. */
    public String lastPrfCode(String phone) {
        return provident.lastCode(phone);
    }

    Accounts accounts() {
        return accounts;
    }

    DataFile data() {
        return data;
    }

    private void serve(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            RouteTable.Match route = routes.find(path);
            Reply reply;
            if (route == null) {
                reply = Reply.notFound(path);
            } else {
                byte[] body = exchange.getRequestBody().readAllBytes();
                Exchange info = new Exchange(this, exchange, route.rest(), body);
                reply = answer(route.handler(), params(exchange, body), info);
            }
            send(exchange, reply);
        }
    }

    private static Reply answer(RouteTable.Handler handler, Map<String, String> params, Exchange info) {
        try {
            Object result = handler.handle(params, info);
            return result instanceof Reply ? (Reply) result : Reply.ok(result);
        } catch (ApiException e) {
            return Reply.fail(e.code, e.getMessage(), null);
        } catch (Exception e) {
            e.printStackTrace();
            return Reply.serverError(e);
        }
    }

    /** The query string's fields, then a form body's fields (UTF-8). */
    private static Map<String, String> params(HttpExchange exchange, byte[] body) {
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        boolean form = type == null || type.toLowerCase().startsWith("application/x-www-form-urlencoded");
        if (form && body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        return params;
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(key), decode(value));
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    private static void send(HttpExchange exchange, Reply reply) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** Runs the server: port from args[0], else the system property cityserver.port, else 8089. */
    public static void main(String[] args) {
        String port = args.length > 0 ? args[0] : System.getProperty("cityserver.port", "8089");
        CityServer server = start(Integer.parseInt(port.trim()));
        System.out.println(server.baseUrl());
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
    }
}
