/*
 * Plays a network video stream on a given Surface through ijkplayer and forwards each player event
 * to a PanelCallbacks listener. A call to play builds a new IjkMediaPlayer in startPlayer, applies
 * fixed low-latency options, hooks the listeners, then sets the surface and URL and prepares
 * asynchronously. Playback starts from the prepared callback. release frees the native player and
 * clears the reference, so the next play starts from scratch.
 */
package app.player

import android.media.AudioManager
import android.view.Surface
import tv.danmaku.ijk.media.player.IMediaPlayer
import tv.danmaku.ijk.media.player.IjkMediaPlayer
import java.io.IOException

/**
 * Description:
 * 视频播放
 */
class VideoPlayer {

    /**
     * Created by startPlayer and cleared by release; while null, every safe call on it does
     * nothing.
     */
    private var mediaPlayer: IMediaPlayer? = null
    /**
     * Stays null until setListener is called, and until then player events are dropped.
     */
    private var listener: PanelCallbacks? = null

    fun setListener(listener: PanelCallbacks) {
        this.listener = listener
    }

    private fun startPlayer() {
        // ijkplayer loads its native libraries only on the first call, so repeated play calls are
        // cheap here.
        IjkMediaPlayer.loadLibrariesOnce(null)
        IjkMediaPlayer.native_profileBegin("libijkplayer.so")
        IjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_INFO)
        mediaPlayer = IjkMediaPlayer()
        // Options go in right after construction, before setDataSource and prepareAsync, because
        // the player reads them when it prepares.
        applyPlayerOptions()
        mediaPlayer?.setAudioStreamType(AudioManager.STREAM_MUSIC)
        // The prepared event is reported as onFinish, and then playback is started explicitly.
        mediaPlayer?.setOnPreparedListener(object : IMediaPlayer.OnPreparedListener {
            override fun onPrepared(player: IMediaPlayer) {
                listener?.onFinish()
                mediaPlayer?.start()
            }
        })
        // The end of the stream is reported to the listener as onRetry.
        mediaPlayer?.setOnCompletionListener(object : IMediaPlayer.OnCompletionListener {
            override fun onCompletion(player: IMediaPlayer) {
                listener?.onRetry()
            }
        })
        // Any error is reported as onOpen, whatever its codes, and returning false marks it as not
        // handled here.
        mediaPlayer?.setOnErrorListener(object : IMediaPlayer.OnErrorListener {
            override fun onError(player: IMediaPlayer, what: Int, extra: Int): Boolean {
                listener?.onOpen()
                return false
            }
        })
        // Any size change is reported as onCancel, and the new dimensions and aspect values are
        // not passed on.
        mediaPlayer?.setOnVideoSizeChangedListener(object :
            IMediaPlayer.OnVideoSizeChangedListener {
            override fun onVideoSizeChanged(
                player: IMediaPlayer,
                width: Int,
                height: Int,
                sarNum: Int,
                sarDen: Int
            ) {
                listener?.onCancel()
            }
        })
        // Every info event, whatever its what and extra codes, is reported as onClose.
        mediaPlayer?.setOnInfoListener(object : IMediaPlayer.OnInfoListener {
            override fun onInfo(player: IMediaPlayer, what: Int, extra: Int): Boolean {
                listener?.onClose()
                return false
            }
        })


    }

    private fun applyPlayerOptions() {
        // The cast works only because startPlayer assigns an IjkMediaPlayer just before this call.
        val player = mediaPlayer as IjkMediaPlayer

        // Forces RTSP sessions to carry media over TCP rather than UDP.
        player.setOption(
            IjkMediaPlayer.OPT_CATEGORY_FORMAT,
            "rtsp_transport", "tcp"
        )

        player.setOption(
            IjkMediaPlayer.OPT_CATEGORY_PLAYER,
            "fast", 1L
        )

        // A small probe size limits how much input is read before the stream format is decided, so
        // the first frame shows sooner.
        player.setOption(
            IjkMediaPlayer.OPT_CATEGORY_FORMAT,
            "probesize", 200L
        )

        player.setOption(
            IjkMediaPlayer.OPT_CATEGORY_FORMAT,
            "flush_packets", 1L
        )

        // With packet buffering off and frame dropping allowed, the player keeps to the live edge
        // instead of waiting or falling behind.
        player.setOption(
            IjkMediaPlayer.OPT_CATEGORY_PLAYER,
            "packet-buffering", 0L
        )
        player.setOption(
            IjkMediaPlayer.OPT_CATEGORY_PLAYER,
            "framedrop", 5L
        )
        player.setOption(
            IjkMediaPlayer.OPT_CATEGORY_PLAYER,
            "start-on-prepared", 1L
        )

        player.setOption(
            IjkMediaPlayer.OPT_CATEGORY_CODEC,
            "skip_loop_filter", 48L
        )
        player.setOption(
            IjkMediaPlayer.OPT_CATEGORY_PLAYER,
            "max-buffer-size", 100L
        )
        player.setOption(
            IjkMediaPlayer.OPT_CATEGORY_PLAYER,
            "min-frames", 2L
        )
        player.setOption(
            IjkMediaPlayer.OPT_CATEGORY_PLAYER,
            "max_cached_duration", 100L
        )

        player.setOption(
            IjkMediaPlayer.OPT_CATEGORY_PLAYER,
            "infbuf", 1
        )
        // The nobuffer format flag cuts latency on input demuxing.
        player.setOption(
            IjkMediaPlayer.OPT_CATEGORY_FORMAT,
            "fflags", "nobuffer"
        )
        player.setOption(
            IjkMediaPlayer.OPT_CATEGORY_FORMAT,
            "rtsp_transport", "tcp"
        )
        player.setOption(
            IjkMediaPlayer.OPT_CATEGORY_FORMAT,
            "analyzedmaxduration", 1L
        )
    }

    /**
     * A fresh player is built on every call. The surface is attached before preparing so decoded
     * video has somewhere to go. prepareAsync returns at once, and readiness comes back through
     * onPrepared.
     */
    fun play(surface: Surface, url: String) {
        startPlayer()
        mediaPlayer?.setSurface(surface)
        try {
            mediaPlayer?.setDataSource(url)
            mediaPlayer?.prepareAsync()
        } catch (e: IOException) {
            // If setDataSource fails, prepareAsync is skipped and the listener receives no event.
            e.printStackTrace()
        }
    }


    /**
     * reset comes before release, and nulling the field afterwards turns later calls into no-ops
     * until play runs again.
     */
    fun release() {
        mediaPlayer?.reset()
        mediaPlayer?.release()
        mediaPlayer = null
    }
}
