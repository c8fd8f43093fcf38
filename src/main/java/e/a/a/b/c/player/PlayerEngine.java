/*
 * Declares a playback engine as a set of calls and callbacks: the owner gives it listeners, a data
 * source and surfaces, then drives transport and reads playback state. Events come back through
 * the nested listener interfaces, each of which passes the engine that raised it, so one listener
 * object can serve several engines. Positions and durations are ints.
 */
package e.a.a.b.c.player;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.TextureView;

import java.util.List;
import java.util.Map;

import app.common.media.AudioSegmentInfo;
import app.media.kit.library.player.subtitle.SubtitleCue;
import app.media.kit.play.core.track.SubtitleTrackList;
import app.media.video.engine.core.info.PlaybackStats;

/**
 * One playback engine as NativePlayer drives it: a data source, transport, queries, surfaces, and
 * the listeners of its events. PlayerFactory builds one per opened media.
 */
public interface PlayerEngine {
    AudioSegmentInfo getMediaInfo();

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    void setOnTimedTextListener(OnTimedTextListener listener);

    void setOnStartListener(OnStartListener listener);

    void setOnRenderListener(OnRenderListener listener);

    void setOnSeekListener(OnSeekListener listener);

    void setStreamType(int streamType);

    /**
     * Several URIs are given at once, with request headers applied to them.
     */
    void setDataSource(Uri[] uris, Map<String, String> headers);

    void setKeepScreenOn(boolean keepScreenOn);

    /** Prepares the media set; keepPosition keeps a position sought before. */
    void setAutoPlay(boolean keepPosition);

    /** Seek to the nearest key frame. */
    void seekTo(int position);

    /** Exact seek. */
    void seekToAccurate(int position);

    boolean isPlaying();

    int getBufferPercent();

    int getCurrentPosition();

    int getDuration();

    int getPlaybackCacheSize();

    int getVideoWidth();

    int getVideoHeight();

    int isSeekable();

    void releaseTexture();

    PlaybackStats getPlayerStats();

    PlaybackStats getVideoStats();

    boolean isVideoRendering();

    boolean isBuffering();

    void start();

    void pause();

    void release();

    void reset();

    void close();

    Bitmap captureFrame(String path, int positionMs);

    /**
     * Video goes either to a TextureView or to a SurfaceHolder through setDisplay.
     */
    void setVideoTextureView(TextureView textureView);

    void setDisplay(SurfaceHolder holder);

    /**
     * Options are set and checked by name alone, each returning a boolean.
     */
    boolean setPlayerOption(String name);

    boolean hasPlayerOption(String name);

    void setLooping(boolean looping);

    boolean canPause();

    void setPlaybackSpeed(float speed);

    void setMuted(boolean muted);

    SubtitleTrackList getSubtitleTracks();

    interface OnPreparedListener {
        void onPrepared(PlayerEngine engine);
    }

    interface OnVideoSizeChangedListener {
        /**
         * Along with the new size, the engine reports sarNum.
         */
        void onVideoSizeChanged(PlayerEngine engine, int width, int height, int sarNum);
    }

    interface OnCompletionListener {
        void onCompletion(PlayerEngine engine);
    }

    interface OnErrorListener {
        /**
         * Beyond MediaPlayer-style what and extra codes, an error also carries a message and an
         * error code.
         */
        boolean onError(PlayerEngine engine, int what, int extra, String message, int errorCode);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(PlayerEngine engine, int percent);

        /** The position moved; the listener may read it. */
        void onPositionUpdate();
    }

    interface OnInfoListener {
        boolean onInfo(PlayerEngine engine, int what, int extra);

        /** The cues of the selected embedded subtitle track now due. */
        void onSubtitleCues(List<SubtitleCue> cues);
    }

    /**
     * This and the next four interfaces declare no methods, so registering one passes no callbacks
     * through this interface.
     */
    interface OnSeekCompleteListener {
    }

    interface OnTimedTextListener {
    }

    interface OnStartListener {
    }

    interface OnRenderListener {
    }

    interface OnSeekListener {
    }
}
