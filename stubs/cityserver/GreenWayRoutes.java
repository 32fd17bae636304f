/*
 * Part of the stand-in for the app's outside servers (see CityServer).
 */
package cityserver;

/** Routes for green-way routes, sport records and the ranking. */
final class GreenWayRoutes implements Routes {

    @Override
    public void register(RouteTable table) {
    }
}
