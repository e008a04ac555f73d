/*
 * Receives stream status as either a text message or an integer code.
 */
package app.player.stream;

public interface StatusListener {
    void onMessage(String message);

    void onStatusCode(int code);
}
