/*
 * Part of the stand-in for the app's outside servers (see CityServer).
 */
package cityserver;

/** Routes for the LBS cloud's nearby search (bikes, car parks, nearby services) and their details. */
final class LbsRoutes implements Routes {

    @Override
    public void register(RouteTable table) {
    }
}
