/*
 * Stand-in for ijkplayer (tv.danmaku.ijk.media:ijkplayer-java), which no registry serves, and for
 * its native decoder, a renderer. It decodes and draws nothing: preparing opens the data source
 * (an HTTP GET, or a TCP connection for other schemes such as rtsp) on a thread of its own; when
 * the source answers, the player is prepared, and start() reports the first frame rendered. A
 * source that can't be opened is an error, followed by completion unless the error listener
 * handled it. Listeners are told on the main thread. Options are kept but change nothing.
 */
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int IJK_LOG_INFO = 4;
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;

    private static final int TIMEOUT_MS = 5000;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, Object> options = new HashMap<>();
    private String dataSource;
    private boolean prepared;
    private boolean released;
    private OnPreparedListener onPrepared;
    private OnCompletionListener onCompletion;
    private OnErrorListener onError;
    private OnVideoSizeChangedListener onVideoSizeChanged;
    private OnInfoListener onInfo;

    /**
     * Loads no native library, unlike ijkplayer, whose method loads its native decoder libraries
     * once.
     */
    public static void loadLibrariesOnce(Object libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    /**
     * Ignored here; ijkplayer passes the level to its native logger.
     */
    public static void native_setLogLevel(int level) {
    }

    public void setOption(int category, String name, long value) {
        options.put(category + "/" + name, value);
    }

    public void setOption(int category, String name, String value) {
        options.put(category + "/" + name, value);
    }

    @Override
    public void setDataSource(String path) throws IOException {
        if (path == null || path.isEmpty()) throw new IOException("no data source");
        dataSource = path;
    }

    @Override
    public void setSurface(Surface surface) {
    }

    @Override
    public void setAudioStreamType(int streamType) {
    }

    @Override
    public void prepareAsync() {
        if (dataSource == null) throw new IllegalStateException("prepareAsync before setDataSource");
        final String source = dataSource;
        new Thread(() -> {
            boolean opened = open(source);
            main.post(() -> {
                if (released || !source.equals(dataSource)) return;
                if (opened) {
                    prepared = true;
                    if (onPrepared != null) onPrepared.onPrepared(this);
                } else if (onError == null || !onError.onError(this, MEDIA_ERROR_IO, 0)) {
                    if (onCompletion != null) onCompletion.onCompletion(this);
                }
            });
        }, "ijk-prepare").start();
    }

    /** Whether the source answers: a 2xx reply to a GET, or a TCP connection for other schemes. */
    private static boolean open(String source) {
        try {
            URI uri = URI.create(source);
            String scheme = uri.getScheme() == null ? "" : uri.getScheme();
            if (scheme.startsWith("http")) {
                HttpURLConnection c = (HttpURLConnection) new URL(source).openConnection();
                c.setConnectTimeout(TIMEOUT_MS);
                c.setReadTimeout(TIMEOUT_MS);
                try (InputStream in = c.getInputStream()) {
                    return c.getResponseCode() / 100 == 2 && in.read() >= 0;
                } finally {
                    c.disconnect();
                }
            }
            try (Socket s = new Socket()) {
                s.connect(new InetSocketAddress(uri.getHost(), uri.getPort() < 0 ? 554 : uri.getPort()), TIMEOUT_MS);
                return true;
            }
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public void start() {
        if (!prepared || released) return;
        if (onInfo != null) onInfo.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
    }

    @Override
    public void reset() {
        dataSource = null;
        prepared = false;
    }

    @Override
    public void release() {
        reset();
        released = true;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPrepared = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletion = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onError = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        // Stored but never called here; ijkplayer calls it when the decoded video size becomes
        // known.
        onVideoSizeChanged = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfo = listener;
    }
}
