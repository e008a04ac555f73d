/*
 * Stand-in for LiveRtsp's native library (native-lib, an RTSP client that renders the device's
 * live data stream), which can't run on the JVM. Robolectric puts it in place of LiveRtsp's
 * native methods (see robolectric.properties): start(addr) connects to the address's host and
 * port on a thread of its own and hands every chunk it reads to onNativeCallBack, as the native
 * client hands on its frames; a connection that can't be made, or that breaks, is reported
 * through onNativeError, and so is the stream's end. stop() closes the connection.
 */
package com.ralranix.iot.dm.live;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.util.Arrays;

@Implements(LiveRtsp.class)
public class ShadowLiveRtsp {

    @RealObject
    private LiveRtsp real;
    private Socket socket;

    /** Nothing to load: the library is this shadow. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected void start(String addr) {
        // At most one stream per object: the earlier socket is closed first, so its thread ends
        // without an error.
        stop();
        // The thread keeps its own socket in s, unaffected by a later start or stop that replaces
        // the field.
        Socket s = new Socket();
        socket = s;
        new Thread(() -> {
            try {
                URI uri = URI.create(addr);
                // No port means 554, the RTSP default; connecting waits at most 5000 ms.
                s.connect(new InetSocketAddress(uri.getHost(), uri.getPort() < 0 ? 554 : uri.getPort()), 5000);
                InputStream in = s.getInputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) >= 0; ) {
                    // Copied because the next read reuses the buffer.
                    if (n > 0) real.onNativeCallBack(Arrays.copyOf(buffer, n), n);
                }
            } catch (IOException | IllegalArgumentException ignored) {
            }
            // Only a socket closed by stop ends silently; refusal, timeout, a break or end of
            // stream reports one error.
            if (!s.isClosed()) real.onNativeError();
        }, "live-rtsp").start();
    }

    @Implementation
    protected void stop() {
        try {
            if (socket != null) socket.close();
        } catch (IOException ignored) {
        }
        socket = null;
    }
}
