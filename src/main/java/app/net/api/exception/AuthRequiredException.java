/*
 * Unchecked exception with no message, declared by SessionInterceptor.clearSession's re-login
 * step.
 */
package app.net.api.exception;

public final class AuthRequiredException extends RuntimeException {
    public AuthRequiredException() {
    }
}
