/*
 * Part of the stand-in for the app's outside servers (see CityServer).
 */
package cityserver;

/** Routes for bus stations, lines and real-time buses. */
final class BusRoutes implements Routes {

    @Override
    public void register(RouteTable table) {
    }
}
