/*
 * Part of the stand-in for the app's outside servers (see CityServer).
 */
package cityserver;

/** Routes for the home frame's banner, news, web-link services, message lists and the weather service. */
final class InfoRoutes implements Routes {

    @Override
    public void register(RouteTable table) {
    }
}
