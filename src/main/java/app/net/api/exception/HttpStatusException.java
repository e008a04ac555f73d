/*
 * Unchecked exception whose message is the response body, which ErrorMessages parses as JSON.
 */
package app.net.api.exception;

public final class HttpStatusException extends RuntimeException {
    public HttpStatusException(int status, String responseBody) {
        super(responseBody);
    }
}
