/*
 * Hands back the given response unchanged, with no conversion at all.
 */
package unnamed;

public final class ApiResponses {
    public static ApiResponse normalize(ApiResponse response) {
        return response;
    }
}
