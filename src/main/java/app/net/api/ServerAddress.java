package app.net.api;

import okhttp3.HttpUrl;

/**
 * The setting that points the app at another server: the system property iot.server, such as
 * http://127.0.0.1:8080, puts every server the app calls on that address, each keeping its own
 * path. Without it the app keeps its own URLs.
 */
public final class ServerAddress {

    public static final String SETTING = "iot.server";

    private ServerAddress() {
    }

    public static String resolve(String url) {
        String server = System.getProperty(SETTING);
        if (server == null || server.isEmpty()) {
            return url;
        }
        // Throws IllegalArgumentException when the setting or url is not an http or https URL.
        HttpUrl target = HttpUrl.get(server);
        // Only scheme, host and port change; path and query stay as they were.
        return HttpUrl.get(url).newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build().toString();
    }
}
