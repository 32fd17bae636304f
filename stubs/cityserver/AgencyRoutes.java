/*
 * Part of the stand-in for the app's outside servers (see CityServer).
 */
package cityserver;

/** Routes for agency biddings. */
final class AgencyRoutes implements Routes {

    @Override
    public void register(RouteTable table) {
    }
}
