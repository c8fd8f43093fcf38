/*
 * Adapts an ExoMediaPlayer core to the PlayerEngine interface. The constructor builds the core
 * from the request, registers this engine as every one of the seven core listeners it sets, and
 * applies the request's looping flag. Control calls pass straight through to the core. Core events
 * go to whichever engine listener was set, with this engine as the source, and are dropped when
 * none is set. onInfo also records buffering and first-video-frame state, which isBuffering and
 * isVideoRendering read back without asking the core.
 */
package app.media.exo;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.TextureView;

import java.util.List;
import java.util.Map;

import app.common.media.AudioSegmentInfo;
import app.media.kit.library.player.core.PlayerCore;
import app.media.kit.library.player.subtitle.SubtitleCue;
import app.media.kit.play.core.track.SubtitleTrackList;
import app.media.video.engine.core.info.PlaybackStats;
import e.a.a.b.c.player.PlayerEngine;
import e.a.a.b.c.player.PlayerRequest;
import e.l.a.c.Format;

/**
 * The ExoPlayer engine (player types 1004 and 1008) as a PlayerEngine: an ExoMediaPlayer core
 * whose events go to NativePlayer's engine listeners.
 */
public final class ExoPlayerEngine implements PlayerEngine, PlayerCore.PreparedListener, PlayerCore.CompletionListener,
        PlayerCore.BufferingListener, PlayerCore.ErrorListener, PlayerCore.InfoListener,
        PlayerCore.VideoSizeListener, PlayerCore.SurfaceListener {
    public final PlayerRequest.SourceRequest request;
    public final PlayerCore core;
    /**
     * Set to true by info code 701 and back to false by 702 in onInfo.
     */
    public boolean buffering;
    /**
     * Only ever set to true, on info code 3 (first video frame).
     */
    public boolean videoRendering;
    /**
     * Only applied when setDisplay receives a holder, so it must be set before setDisplay to
     * affect that surface.
     */
    public boolean keepScreenOn;

    private OnPreparedListener preparedListener;
    private OnVideoSizeChangedListener videoSizeListener;
    private OnCompletionListener completionListener;
    private OnErrorListener errorListener;
    private OnBufferingUpdateListener bufferingListener;
    private OnInfoListener infoListener;

    public ExoPlayerEngine(PlayerRequest.SourceRequest request) {
        this.request = request;
        // Each engine owns its own core, and every listener below is attached to that instance.
        this.core = new ExoMediaPlayer(request);
        core.setPreparedListener(this);
        core.setCompletionListener(this);
        core.setBufferingListener(this);
        core.setErrorListener(this);
        core.setInfoListener(this);
        core.setVideoSizeListener(this);
        core.setSurfaceListener(this);
        // The request's flag is the starting value, and setLooping can change it later.
        core.setLooping(request.looping);
    }

    @Override
    public AudioSegmentInfo getMediaInfo() {
        // Returns the AudioSegmentInfo carried by the request this engine was built with.
        return request.dataSource;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        videoSizeListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        bufferingListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        infoListener = listener;
    }

    /**
     * This setter and the four that follow ignore their argument, so seek-complete, timed-text,
     * start, render and seek events never reach the caller.
     */
    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
    }

    @Override
    public void setOnTimedTextListener(OnTimedTextListener listener) {
    }

    @Override
    public void setOnStartListener(OnStartListener listener) {
    }

    @Override
    public void setOnRenderListener(OnRenderListener listener) {
    }

    @Override
    public void setOnSeekListener(OnSeekListener listener) {
    }

    @Override
    public void setStreamType(int streamType) {
        core.setAudioStreamType(streamType);
    }

    @Override
    public void setDataSource(Uri[] uris, Map<String, String> headers) {
        core.setDataSource(uris, headers);
    }

    @Override
    public void setKeepScreenOn(boolean keepScreenOn) {
        this.keepScreenOn = keepScreenOn;
    }

    @Override
    public void setAutoPlay(boolean keepPosition) {
        // Starts an asynchronous prepare, and the result arrives later through onPrepared.
        // keepPosition is passed on unchanged, so true prepares from a position already sought.
        core.prepareAsync(keepPosition);
    }

    @Override
    public void seekTo(int position) {
        // Key-frame seek. Both seek methods then call positionMoved, so the buffering listener
        // hears onPositionUpdate right after the seek request.
        core.fastSeekTo(position);
        positionMoved();
    }

    @Override
    public void seekToAccurate(int position) {
        core.seekTo(position);
        positionMoved();
    }

    private void positionMoved() {
        if (bufferingListener != null) {
            bufferingListener.onPositionUpdate();
        }
    }

    @Override
    public boolean isPlaying() {
        return core.isPlaying();
    }

    @Override
    public int getBufferPercent() {
        return core.getBufferPercentage();
    }

    @Override
    public int getCurrentPosition() {
        return core.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return core.getDuration();
    }

    @Override
    public int getPlaybackCacheSize() {
        // Maps to the core's buffered progress, which is distinct from getBufferPercentage above.
        return core.getBufferedProgress();
    }

    @Override
    public int getVideoWidth() {
        return core.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return core.getVideoHeight();
    }

    @Override
    public int isSeekable() {
        return core.isSeekable();
    }

    @Override
    public void releaseTexture() {
        core.releaseTexture();
    }

    @Override
    public PlaybackStats getPlayerStats() {
        // Builds the stats from the audio track's format, and stats below returns null when that
        // format is null.
        return stats(core.getAudioTrackInfo().format);
    }

    @Override
    public PlaybackStats getVideoStats() {
        return stats(core.getVideoTrackInfo().format);
    }

    /**
     * Returns null when the track has no format, so callers of both stats getters must handle
     * null.
     */
    private PlaybackStats stats(Format format) {
        if (format == null) {
            return null;
        }
        PlaybackStats stats = new PlaybackStats();
        stats.mimeType = format.p;
        stats.width = format.u;
        stats.height = format.v;
        stats.bitrate = format.exo.bitrate;
        return stats;
    }

    @Override
    public boolean isVideoRendering() {
        return videoRendering;
    }

    @Override
    public boolean isBuffering() {
        return buffering;
    }

    @Override
    public void start() {
        core.start();
    }

    @Override
    public void pause() {
        core.pause();
    }

    @Override
    public void release() {
        core.release();
    }

    @Override
    public void reset() {
        core.reset();
    }

    @Override
    public void close() {
        // Releases only the display. The core stays alive until release.
        core.releaseDisplay();
    }

    @Override
    public Bitmap captureFrame(String path, int positionMs) {
        return core.getCurrentFrame(path, positionMs);
    }

    @Override
    public void setVideoTextureView(TextureView textureView) {
        core.setVideoTextureView(textureView);
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        if (holder != null) {
            // Applies the stored keepScreenOn to the new holder before the core takes it. A null
            // holder is passed on without that step.
            holder.setKeepScreenOn(keepScreenOn);
        }
        core.setDisplay(holder);
    }

    /** The ExoPlayer engine has no named options. */
    @Override
    public boolean setPlayerOption(String name) {
        return false;
    }

    @Override
    public boolean hasPlayerOption(String name) {
        return false;
    }

    @Override
    public void setLooping(boolean looping) {
        core.setLooping(looping);
    }

    @Override
    public boolean canPause() {
        // Always true for this engine.
        return true;
    }

    @Override
    public void setPlaybackSpeed(float speed) {
        core.setPlaySpeed(speed);
    }

    @Override
    public void setMuted(boolean muted) {
        core.setMute(muted);
    }

    @Override
    public SubtitleTrackList getSubtitleTracks() {
        return core.getTrackList();
    }

    @Override
    public void onPrepared(PlayerCore core) {
        if (preparedListener != null) {
            preparedListener.onPrepared(this);
        }
    }

    @Override
    public void onCompletion(PlayerCore core) {
        if (completionListener != null) {
            completionListener.onCompletion(this);
        }
    }

    @Override
    public void onBufferingUpdate(PlayerCore core, int percent) {
        if (bufferingListener != null) {
            bufferingListener.onBufferingUpdate(this, percent);
        }
    }

    @Override
    public boolean onError(PlayerCore core, int what, int extra, String message, int errorCode) {
        // False when no error listener is set, which reports the error as unhandled.
        return errorListener != null && errorListener.onError(this, what, extra, message, errorCode);
    }

    @Override
    public boolean onInfo(PlayerCore core, int what, int extra) {
        // Per the PlayerCore info codes, 701 and 702 are buffering start and end, and 3 is the
        // first video frame. State is updated before forwarding, so the listener sees current
        // isBuffering and isVideoRendering values. The method returns false when no info listener
        // is set.
        if (what == 701) {
            buffering = true;
        } else if (what == 702) {
            buffering = false;
        } else if (what == 3) {
            videoRendering = true;
        }
        return infoListener != null && infoListener.onInfo(this, what, extra);
    }

    @Override
    public void onSubtitleCues(List<SubtitleCue> cues) {
        // Subtitle cues travel on the info listener, not on a listener of their own.
        if (infoListener != null) {
            infoListener.onSubtitleCues(cues);
        }
    }

    @Override
    public void onVideoSizeChanged(PlayerCore core, int width, int height, int unappliedRotationDegrees) {
        if (videoSizeListener != null) {
            // The core's unappliedRotationDegrees is not forwarded, and the listener gets the
            // constant 1 as its fourth argument.
            videoSizeListener.onVideoSizeChanged(this, width, height, 1);
        }
    }

    /**
     * Surface events from the core are received but not acted on here.
     */
    @Override
    public void onSurfaceCreated() {
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
    }
}
