/*
 * Stand-in for the KSY player SDK (com.ksyun.media:libksyplayer-java), which no registry serves:
 * the player view, a frame holding the surface the video would be drawn on, that drives a
 * KSYMediaPlayer (see there: nothing is decoded). mCurrentState follows the player's state
 * (3 = playing).
 */
package com.ksyun.media.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.widget.FrameLayout;

import java.io.IOException;

public class KSYTextureView extends FrameLayout {

    private final KSYMediaPlayer player = new KSYMediaPlayer();
    public int mCurrentState;
    private int scalingMode;
    private KSYMediaPlayer.KSYDecodeMode decodeMode = KSYMediaPlayer.KSYDecodeMode.KSY_DECODE_MODE_AUTO;
    private boolean inBackground;

    public KSYTextureView(Context context) {
        this(context, null);
    }

    public KSYTextureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KSYTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addView(new TextureView(context), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDataSource(String path) throws IOException {
        player.setDataSource(path);
    }

    public void prepareAsync() {
        player.prepareAsync();
        mCurrentState = player.state;
    }

    public void reload(String path, boolean flush) {
        player.reload(path, flush);
    }

    public void start() {
        player.start();
        mCurrentState = player.state;
    }

    public void stop() {
        player.stop();
        mCurrentState = player.state;
    }

    public void release() {
        player.release();
        mCurrentState = player.state;
    }

    public void setTimeout(int prepareSeconds, int readSeconds) {
        player.setTimeout(prepareSeconds, readSeconds);
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        setKeepScreenOn(screenOn);
    }

    public void setVideoScalingMode(int mode) {
        scalingMode = mode;
    }

    /**
     * Only stored, like the scaling mode and the background flag, because nothing here decodes or
     * scales video, so none of these settings changes anything.
     */
    public void setDecodeMode(KSYMediaPlayer.KSYDecodeMode mode) {
        decodeMode = mode;
    }

    public void runInForeground() {
        inBackground = false;
    }

    public void runInBackground(boolean keepAudio) {
        inBackground = true;
    }

    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        player.onPrepared = mp -> {
            mCurrentState = player.state;
            if (listener != null) listener.onPrepared(mp);
        };
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        player.onInfo = (mp, what, extra) -> {
            mCurrentState = player.state;
            return listener != null && listener.onInfo(mp, what, extra);
        };
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        player.onError = (mp, what, extra) -> {
            mCurrentState = player.state;
            return listener != null && listener.onError(mp, what, extra);
        };
    }

    /**
     * Handed to the player, which never calls it here because no video size is ever found.
     */
    public void setOnVideoSizeChangedListener(IMediaPlayer.OnVideoSizeChangedListener listener) {
        player.onVideoSizeChanged = listener;
    }
}
