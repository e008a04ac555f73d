/*
 * Connects a StreamClient for one device to a fixed WebSocket endpoint through OkHttp,
 * authenticates when the socket opens, and passes each text frame to handleResponse. The HTTP
 * client and the request are built lazily on first use and then reused. Two values decide whether
 * a failure calls retryConnection. stopStreaming clears open, so no new connection or retry
 * starts. closeConnection records the socket it cancels, so the failure that the cancellation
 * reports does not trigger a retry.
 */
package app.player.stream;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import java.net.SocketException;
import java.util.concurrent.TimeUnit;

public final class WebSocketClient extends StreamClient {

    public final String url;

    /**
     * Starts true and is cleared only by stopStreaming; nothing here sets it back. Once it is
     * false, startConnection and retries on failure do nothing.
     */
    public boolean open;

    public final Lazy httpClientLazy;

    public final Lazy requestLazy;

    /**
     * Set only in onOpen and cleared on close, so it stays null until the handshake finishes.
     * sendCommand drops anything sent while it is null.
     */
    public WebSocket socket;

    /**
     * volatile because onFailure reads it on an OkHttp thread while closeConnection writes it on
     * the caller's thread.
     */
    private volatile WebSocket cancelledSocket;

    public final WebSocketListener listener;

    final class RequestFactory extends Lambda<Request> implements Function0<Request> {
        @Override
        public final Request invoke() {
            Request.Builder builder = new Request.Builder();
            builder.url(url);
            return builder.build();
        }

        RequestFactory() {
            super(0);
        }
    }

    final class HttpClientFactory extends Lambda<OkHttpClient> implements Function0<OkHttpClient> {
        @Override
        public final OkHttpClient invoke() {
            return buildHttpClient();
        }

        HttpClientFactory() {
            super(0);
        }
    }

    @Override
    public void stopStreaming() {
        open = false;

        super.stopStreaming();
    }

    @Override
    public void startConnection() {
        if (!open)
            return;

        // The returned WebSocket is not kept here; the listener stores it in onOpen.
        getHttpClient().newWebSocket(getRequest2(), listener);
    }

    @Override
    public void closeConnection() {
        super.closeConnection();

        WebSocket current = socket;
        if (current != null) {
            // Recorded before cancel, because cancelling makes OkHttp report a failure for this
            // socket, and onFailure compares against it to skip the retry.
            cancelledSocket = current;
            current.cancel();
        }

        socket = null;
    }

    @Override
    public void sendCommand(String data) {
        WebSocket current = socket;
        if (current != null) {
            current.send(data);
        }
    }

    public final OkHttpClient buildHttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // The write, read and connect timeouts are 15 seconds each.
        builder.writeTimeout(15L, TimeUnit.SECONDS);
        builder.readTimeout(15L, TimeUnit.SECONDS);
        builder.connectTimeout(15L, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(true);
        OkHttpClient client = builder.build();

        return client;
    }

    public final OkHttpClient getHttpClient() {
        Lazy lazy = httpClientLazy;

        return (OkHttpClient) lazy.getValue();
    }

    public final Request getRequest2() {
        Lazy lazy = requestLazy;

        return (Request) lazy.getValue();
    }

    public WebSocketClient(final String deviceId, String gatewayId) {
        super(deviceId, gatewayId);

        this.url = "ws:/api.service.example:80/ws";

        this.httpClientLazy = LazyKt.lazy(new HttpClientFactory());

        this.requestLazy = LazyKt.lazy(new RequestFactory());

        this.open = true;

        this.listener = new WebSocketListener() {
            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                super.onClosed(webSocket, code, reason);

                // Clears socket after the server closes, so later commands are dropped rather than
                // sent on a closed socket.
                socket = null;
            }

            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) {
                // Binary frames are ignored; only text frames reach handleResponse.
                super.onMessage(webSocket, bytes);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                super.onFailure(webSocket, t, response);

                if (open && webSocket != cancelledSocket) {
                    retryConnection();
                }
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                super.onMessage(webSocket, text);

                handleResponse(text);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                super.onClosing(webSocket, code, reason);
            }

            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                super.onOpen(webSocket, response);

                // Stored before sending because sendCommand reads socket; until this line, the
                // authentication command built from deviceId would be dropped.
                socket = webSocket;

                sendCommand(buildAuthenticationCommand(deviceId));
            }
        };
    }

}
