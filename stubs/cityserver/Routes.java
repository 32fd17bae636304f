/*
 * Part of the stand-in for the app's outside servers (see CityServer).
 */
package cityserver;

/**
 * One area of the server (the app's start, login, feedback, ...). An area registers its paths
 * in {@link #register} and is listed once in {@code CityServer.areas()}; it may keep its own
 * in-memory state in fields, as one instance lives as long as its server.
 */
interface Routes {

    void register(RouteTable table);
}
