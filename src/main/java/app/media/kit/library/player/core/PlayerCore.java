/*
 * Declares the contract of a playback core. The caller sets the data source, prepares
 * asynchronously, then drives transport, track and surface calls. The core reports events through
 * the nested listener interfaces, with one setter per kind. ExoPlayerEngine implements seven of
 * these listeners, registers itself on a core, and forwards each event to its own PlayerEngine
 * listeners. In InfoListener only onInfo is abstract, so implementers override just the callbacks
 * they need.
 */
package app.media.kit.library.player.core;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.TextureView;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

import app.media.kit.library.player.subtitle.SubtitleCue;
import app.media.kit.library.player.track.TrackInfo;
import app.media.kit.play.core.player.listener.EncryptListener;
import app.media.kit.play.core.player.listener.ParseListener;
import app.media.kit.play.core.track.SubtitleTrackList;
import e.l.a.c.Format;

/**
 * One playback core (ExoMediaPlayer): data source, prepare, transport, tracks, surfaces, and the
 * listeners its events go to. app.media.exo.ExoPlayerEngine runs one as a PlayerEngine.
 */
public interface PlayerCore {
    /**
     * ExoPlayerEngine passes its caller's URI array and headers through unchanged.
     */
    void setDataSource(Uri[] uris, Map<String, String> headers);

    /** keepPosition: prepare from the position already sought (true) or from the start. */
    void prepareAsync(boolean keepPosition);

    void reset();

    void release();

    void start();

    void pause();

    boolean isPlaying();

    /** Exact seek. */
    void seekTo(int msec);

    /** Seek to the nearest key frame. */
    void fastSeekTo(int msec);

    int getCurrentPosition();

    int getDuration();

    /**
     * ExoPlayerEngine exposes this as getBufferPercent, and the next method as
     * getPlaybackCacheSize.
     */
    int getBufferPercentage();

    int getBufferedProgress();

    /**
     * Returns an int, not a boolean, and ExoPlayerEngine passes it through as is.
     */
    int isSeekable();

    int getVideoWidth();

    int getVideoHeight();

    boolean hasVideoTrack();

    int getDecoderType();

    int getPreloadState();

    void setPlaySpeed(float speed);

    void setLooping(boolean looping);

    void setMute(boolean mute);

    void setAudioStreamType(int streamType);

    void setAuxEffectInfo(int effectId, float sendLevel);

    void setVideoTextureView(TextureView textureView);

    void setDisplay(SurfaceHolder surfaceHolder);

    void releaseDisplay();

    void releaseTexture();

    /**
     * frameTime is a long, while ExoPlayerEngine passes its int positionMs, which widens without
     * loss.
     */
    Bitmap getCurrentFrame(String path, long frameTime);

    boolean selectTrack(String track);

    boolean deselectTrack(String track);

    SubtitleTrackList getTrackList();

    TrackInfo getAudioTrackInfo();

    TrackInfo getVideoTrackInfo();

    /**
     * Declares reflection exceptions and an e.l.a.c.d1.t.a_2.a_3 exception, so every caller must
     * catch or declare them.
     */
    Object getExtra() throws e.l.a.c.d1.t.a_2.a_3, IllegalAccessException, NoSuchMethodException,
            InvocationTargetException;

    Object getExtra(int errorType) throws e.l.a.c.d1.t.a_2.a_3, IllegalAccessException, NoSuchMethodException,
            InvocationTargetException;

    void setPreparedListener(PreparedListener listener);

    void setCompletionListener(CompletionListener listener);

    void setBufferingListener(BufferingListener listener);

    void setErrorListener(ErrorListener listener);

    void setInfoListener(InfoListener listener);

    void setVideoSizeListener(VideoSizeListener listener);

    void setSurfaceListener(SurfaceListener listener);

    void setAudioSessionListener(AudioSessionListener listener);

    void setDataSourceListener(DataSourceListener listener);

    void setNetworkSpeedListener(NetworkSpeedListener listener);

    void setAuxListener(AuxListener listener);

    interface PreparedListener {
        void onPrepared(PlayerCore core);
    }

    interface CompletionListener {
        void onCompletion(PlayerCore core);
    }

    interface BufferingListener {
        /**
         * The percentage is an int. BufferedProgressHandler truncates its float progress and caps
         * it at 100 before calling here, for example 42.7 arrives as 42.
         */
        void onBufferingUpdate(PlayerCore core, int percent);
    }

    interface ErrorListener {
        /**
         * The boolean result says whether the error was handled. ExoPlayerEngine returns false
         * when it has no error listener to ask.
         */
        boolean onError(PlayerCore core, int what, int extra, String message, int errorCode);
    }

    interface VideoSizeListener {
        /**
         * ExoPlayerEngine does not pass unappliedRotationDegrees on to its own listener.
         */
        void onVideoSizeChanged(PlayerCore core, int width, int height, int unappliedRotationDegrees);
    }

    interface SurfaceListener {
        /**
         * ExoPlayerEngine implements both surface callbacks as empty methods.
         */
        void onSurfaceCreated();

        void onSurfaceSizeChanged(int width, int height);
    }

    interface AudioSessionListener {
        void onSessionId(int audioSessionId);
    }

    /** Told of the encrypted media's layout once its index is read. */
    interface DataSourceListener extends EncryptListener {
    }

    interface NetworkSpeedListener {
        /**
         * ProgressHandler computes the value as bytes times 1000 divided by the elapsed
         * milliseconds, with at least 1 ms. For example, 500,000 bytes over 2,000 ms gives 250,000
         * bytes per second.
         */
        void onSpeed(long bytesPerSecond);
    }

    interface AuxListener {
    }

    /** Info codes: 3 first video frame, 4 first audio frame, 701/702 buffering start/end. */
    interface InfoListener extends ParseListener {
        /**
         * ExoPlayerEngine updates its state for codes 701, 702 and 3 before forwarding, and
         * returns false when it has no info listener.
         */
        boolean onInfo(PlayerCore core, int what, int extra);

        default void onAudioOutputFormatChanged() {
        }

        default void onVideoOutputFormatChanged() {
        }

        default void onSubtitleCues(List<SubtitleCue> cues) {
        }

        default void onBufferUpdated(long moovSize, long available) {
        }

        default void onBrand(String brand, long available) {
        }

        default void onHardwareEnable() {
        }

        default void onLoadEvent() {
        }

        default void onTransferStart(boolean isNetwork, String scheme) {
        }

        default void onTransferEnd(boolean isNetwork) {
        }

        default void onBytesTransferred(boolean isNetwork, int bytes) {
        }

        default void onTracksChanged(boolean hasSelection, SubtitleTrackList tracks, boolean decoderChanged) {
        }

        default void onVideoInputFormatChanged(Format format) {
        }

        default void onDecodeIniton(long elapsedMs, long bytesTransferred, long bitrateEstimate, long bytes,
                                    int elapsed) {
        }

        default void onDecodeError(String error) {
        }

        default void onFrameDrop(int droppedFrames, long elapsedMs) {
        }

        default void onEndOfStream(int what) {
        }
    }
}
