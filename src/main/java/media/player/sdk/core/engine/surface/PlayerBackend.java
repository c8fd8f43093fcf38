/*
 * Declares what a PlayerImpl container asks of its player back end. That covers opening paths with
 * optional headers and an external audio segment, play, pause and two kinds of seek, and queries
 * for position, buffering, video size and render state. It also covers playback options, stats and
 * frame capture, layout, and teardown through release, resetPlayer and closePlayer.
 */
package media.player.sdk.core.engine.surface;

import android.graphics.Bitmap;
import android.view.ViewGroup;

import java.util.Map;

import app.common.media.AudioSegmentInfo;
import app.media.kit.play.core.track.SubtitleTrackList;
import app.media.video.engine.core.info.PlaybackStats;

/**
 * The player back end a PlayerImpl container drives (NativePlayer).
 */
public interface PlayerBackend {
    /**
     * Takes an array, so a single open can name several paths.
     */
    void openVideo(String[] paths);

    void setHeaders(Map<String, String> headers);

    void setExternalSource(AudioSegmentInfo segmentInfo);

    void start();

    void pause();

    boolean canPause();

    boolean isPlaying();

    boolean isBuffering();

    boolean isInPlaybackState();

    /** Seek to the nearest key frame. */
    boolean seekTo(int position);

    /** Exact seek. */
    boolean seekToAccurate(int position);

    int getCurrentPosition();

    int getDuration();

    int getBufferPercent();

    int getPlaybackCacheSize();

    /**
     * Unlike isPlaying and isBuffering, this answers with an int rather than a boolean.
     */
    int isSeekable();

    int getVideoWidth();

    int getVideoHeight();

    /**
     * The surface type is also available from PlayerSurface, which uses 0 for SurfaceView and 1
     * for TextureView.
     */
    int getSurfaceType();

    boolean isVideoRendering();

    void setLooping(boolean looping);

    void setPlaybackSpeed(float speed);

    void setMuted(boolean muted);

    boolean setPlayerOption(String name);

    /**
     * hasPlayerOption only asks about an option, while setPlayerOption applies one and reports the
     * outcome through its boolean.
     */
    boolean hasPlayerOption(String name);

    SubtitleTrackList getPlayerMetadata();

    PlaybackStats getPlayerStats();

    PlaybackStats getVideoStats();

    Bitmap captureFrame();

    void setVideoLayout(int layout);

    void setBackgroundColor(int color);

    void setLayoutParams(ViewGroup.LayoutParams params);

    void requestVideoFocus();

    void releaseTexture();

    /** Marks the media prepared, its size and first frame known. */
    void markPrepared();

    void release();

    void resetPlayer();

    void closePlayer();
}
