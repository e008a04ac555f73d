/*
 * Stand-in for the KSY player SDK (com.ksyun.media:libksyplayer-java), which no registry serves,
 * and for its native decoder, a renderer. It decodes and draws nothing: preparing or reloading
 * opens the data source (an HTTP GET, or a TCP connection for other schemes such as rtmp/rtsp) on
 * a thread of its own within the prepare timeout. When the source answers, the player is
 * prepared (or reports MEDIA_INFO_RELOADED), and start() reports the first frame rendered; a
 * source that can't be opened is an error. Listeners are told on the main thread.
 */
package com.ksyun.media.player;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URL;

public class KSYMediaPlayer implements IMediaPlayer {

    public enum KSYDecodeMode {
        KSY_DECODE_MODE_SOFTWARE, KSY_DECODE_MODE_HARDWARE, KSY_DECODE_MODE_AUTO
    }

    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;

    private final Handler main = new Handler(Looper.getMainLooper());
    private String dataSource;
    private int timeoutMs = 5000;
    int state = STATE_IDLE;
    OnPreparedListener onPrepared;
    OnInfoListener onInfo;
    OnErrorListener onError;
    /**
     * Never called here, since nothing is decoded; the KSY player reports each size change.
     */
    OnVideoSizeChangedListener onVideoSizeChanged;

    public void setDataSource(String path) throws IOException {
        if (path == null || path.isEmpty()) throw new IOException("no data source");
        dataSource = path;
    }

    /**
     * readSeconds is ignored here, though the KSY player also bounds reads by it.
     */
    public void setTimeout(int prepareSeconds, int readSeconds) {
        timeoutMs = prepareSeconds * 1000;
    }

    public void prepareAsync() {
        if (dataSource == null) throw new IllegalStateException("prepareAsync before setDataSource");
        state = STATE_PREPARING;
        open(dataSource, false);
    }

    public void reload(String path, boolean flush) {
        dataSource = path;
        open(path, true);
    }

    private void open(final String source, final boolean reload) {
        final int timeout = timeoutMs;
        new Thread(() -> {
            boolean opened = answers(source, timeout);
            main.post(() -> {
                if (state == STATE_IDLE || !source.equals(dataSource)) return;
                if (!opened) {
                    state = STATE_ERROR;
                    if (onError != null) onError.onError(this, MEDIA_ERROR_IO, 0);
                } else if (reload) {
                    state = STATE_PLAYING;
                    if (onInfo != null) onInfo.onInfo(this, MEDIA_INFO_RELOADED, 0);
                } else {
                    state = STATE_PREPARED;
                    if (onPrepared != null) onPrepared.onPrepared(this);
                }
            });
        }, "ksy-prepare").start();
    }

    /** Whether the source answers: a 2xx reply to a GET, or a TCP connection for other schemes. */
    private static boolean answers(String source, int timeout) {
        try {
            URI uri = URI.create(source);
            String scheme = uri.getScheme() == null ? "" : uri.getScheme();
            if (scheme.startsWith("http")) {
                HttpURLConnection c = (HttpURLConnection) new URL(source).openConnection();
                c.setConnectTimeout(timeout);
                c.setReadTimeout(timeout);
                try (InputStream in = c.getInputStream()) {
                    return c.getResponseCode() / 100 == 2 && in.read() >= 0;
                } finally {
                    c.disconnect();
                }
            }
            try (Socket s = new Socket()) {
                s.connect(new InetSocketAddress(uri.getHost(), uri.getPort()), timeout);
                return true;
            }
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
    }

    public void start() {
        if (state != STATE_PREPARED) return;
        state = STATE_PLAYING;
        if (onInfo != null) onInfo.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
    }

    public void stop() {
        if (state != STATE_IDLE) state = STATE_PREPARED;
    }

    public void release() {
        state = STATE_IDLE;
        dataSource = null;
    }

    /** No frames are decoded, so the size is unknown. */
    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }
}
