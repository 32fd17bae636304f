/*
 * Part of the stand-in for the app's outside servers (see CityServer).
 */
package cityserver;

/** Routes for the interaction board. */
final class InteractionRoutes implements Routes {

    @Override
    public void register(RouteTable table) {
    }
}
