/*
 * Part of the stand-in for the app's outside servers (see CityServer).
 */
package cityserver;

/** Thrown by a handler to answer {code, message} instead of data, e.g. 500 for a bad request. */
final class ApiException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    static final int BAD_REQUEST = 500;
    static final int BAD_TOKEN = 401;

    final int code;

    ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    static ApiException badRequest(String message) {
        return new ApiException(BAD_REQUEST, message);
    }
}
