/*
 * Part of the stand-in for the app's outside servers (see CityServer).
 */
package cityserver;

/** Routes for social-security accounts. */
final class SocialRoutes implements Routes {

    @Override
    public void register(RouteTable table) {
    }
}
