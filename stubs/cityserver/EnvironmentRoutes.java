/*
 * Part of the stand-in for the app's outside servers (see CityServer).
 */
package cityserver;

/** Routes for environment monitoring sites. */
final class EnvironmentRoutes implements Routes {

    @Override
    public void register(RouteTable table) {
    }
}
