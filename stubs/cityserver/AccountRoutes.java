/*
 * Part of the stand-in for the app's outside servers (see CityServer).
 */
package cityserver;

/** Routes for login, the personal centre, feedback, about us, logout and the app update. */
final class AccountRoutes implements Routes {

    @Override
    public void register(RouteTable table) {
    }
}
