/*
 * Part of the stand-in for the app's outside servers (see CityServer).
 */
package cityserver;

/** Routes for provident-fund accounts. */
final class ProvidentRoutes implements Routes {

    @Override
    public void register(RouteTable table) {
    }
}
