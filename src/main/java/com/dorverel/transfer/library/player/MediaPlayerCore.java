/*
 * Wraps a NativePlayer in a player view: the constructor links the two and, unless audio-only,
 * adds a VideoSurfaceView, and openVideo installs this object as the engine's callback and hands
 * it the paths. Engine events come back through the PlaybackCallback methods here, which update
 * currState and targetState and then forward to listener when one is set. start and pause record
 * the wanted state in targetState and act on the engine only once it is in a playback state;
 * onPrepareStart then applies that wish.
 */
package com.dorverel.transfer.library.player;

import android.content.Context;

import com.dorverel.transfer.library.player.surface.VideoSurfaceView;

import java.util.List;

import app.common.media.AudioSegmentInfo;
import app.media.kit.library.player.source.SegmentInfo;
import app.media.kit.library.player.subtitle.SubtitleCue;
import app.media.kit.library.player.source.preload.PreloadConfig;
import app.media.video.engine.core.PlaybackCallback;
import app.player.media.util.MediaUtilsKt;
import e.a.a.b.c.player.NativePlayer;
import e.a.a.b.c.player.PlayerFactory;
import media.player.sdk.core.engine.surface.PlayerImpl;

/**
 * The player view: hosts the video surface and the NativePlayer back end that plays into it, keeps
 * the playback state (PlaybackCallback's states) and passes the engine's events on to listener.
 * playerType chooses the engine (1004, 1008: ExoPlayer). An audio-only player has no surface.
 */
public class MediaPlayerCore extends PlayerImpl implements PlaybackCallback {
    public final NativePlayer nativePlayer;
    public final int playerType;
    public PlaybackCallback listener;
    public AudioSegmentInfo mediaInfo;
    /**
     * currState follows events: 1 after openVideo, 2 or 3 on prepare, 3 and 4 from start and
     * pause, 5 on completion, 6 on error, 0 after release.
     */
    public int currState;
    /**
     * targetState is what the caller last asked for; onPrepareStart reads it to decide whether to
     * start.
     */
    public int targetState;
    public int videoMode;

    public MediaPlayerCore(Context context, int playerType, boolean audioOnly) {
        super(context);
        this.playerType = playerType;
        nativePlayer = new NativePlayer(context, new android.os.Handler(context.getMainLooper()));
        nativePlayer.surfaceContainer = this;
        backend = nativePlayer;
        // Audio-only: the selected track is set to -1 and no surface view is created.
        if (audioOnly) {
            nativePlayer.selectedTrack = -1;
        } else {
            VideoSurfaceView view = new VideoSurfaceView(context);
            view.setCallBack(this);
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            view.initSurfaceView();
            surface = view;
            nativePlayer.videoSurface = view;
        }
    }

    /**
     * Opens the media (several paths play together) and prepares it; a file in the app's encrypted
     * format is played from its video and audio parts.
     */
    public void openVideo(String... paths) {
        currState = 1;
        // Media info is loaded only for a single path; with several paths the external source is
        // null.
        nativePlayer.setExternalSource(paths.length == 1 ? MediaUtilsKt.loadMediaInfo(paths[0], getContext()) : null);
        // The callback and factory are set before nativePlayer.openVideo, so the engine has them
        // when it opens.
        nativePlayer.callback = this;
        nativePlayer.playerFactory = new PlayerFactory(playerType);
        nativePlayer.openVideo(paths);
    }

    public void start() {
        targetState = 3;
        // Called before the media is ready, this only records targetState 3, and onPrepareStart
        // starts playback later.
        if (nativePlayer.isInPlaybackState()) {
            nativePlayer.start();
            currState = 3;
        }
    }

    public void pause() {
        // Before preparation only targetState changes, so onPrepareStart leaves the player at 2
        // instead of starting it.
        targetState = 4;
        if (nativePlayer.isInPlaybackState()) {
            nativePlayer.pause();
            currState = 4;
        }
    }

    /** Seeks exactly (accurate) or to the nearest key frame; false when the seek waits for the media. */
    public boolean seekTo(int positionMs, boolean accurate) {
        return accurate ? nativePlayer.seekToAccurate(positionMs) : nativePlayer.seekTo(positionMs);
    }

    public int getCurrentPosition() {
        return nativePlayer.getCurrentPosition();
    }

    public int getDuration() {
        return nativePlayer.getDuration();
    }

    public boolean isPlaying() {
        return nativePlayer.isPlaying();
    }

    public void setSpeed(float speed) {
        nativePlayer.setPlaybackSpeed(speed);
    }

    public void setLooping(boolean looping) {
        nativePlayer.looping = looping;
        nativePlayer.setLooping(looping);
    }

    public void setMute(boolean muted) {
        nativePlayer.setMuted(muted);
    }

    public int getVideoMode() {
        return videoMode;
    }

    public void setVideoMode(int mode) {
        videoMode = mode;
        nativePlayer.setVideoLayout(mode);
    }

    /** Takes the surface view out; the media goes on without a picture. */
    public void releaseSurface() {
        // Both references are cleared, so a second call does nothing and the engine no longer
        // holds the released view.
        if (surface != null) {
            removeView(surface.getSurfaceView());
            surface.release();
            surface = null;
            nativePlayer.videoSurface = null;
        }
    }

    public void release() {
        // The surface view stays attached; releaseSurface removes it.
        nativePlayer.closePlayer();
        currState = 0;
        targetState = 0;
    }

    @Override
    public int getCurrState() {
        return currState;
    }

    @Override
    public boolean isHardwareEnabled() {
        // Only type 1004 reports hardware; 1008 and any other type report false.
        return playerType == 1004;
    }

    @Override
    public void onOpenStarted() {
        // Each forwarding method drops the event when no listener is set; the listener may be set
        // or swapped at any time.
        if (listener != null) {
            listener.onOpenStarted();
        }
    }

    @Override
    public void onMediaInfo(AudioSegmentInfo info) {
        mediaInfo = info;
        if (listener != null) {
            listener.onMediaInfo(info);
        }
    }

    /**
     * Prepared: playing starts if it was asked for. A media whose video frames won't be shown (no
     * video format in use) is ready to seek now, not at its first frame.
     */
    @Override
    public void onPrepareStart(int seekPosition) {
        // Example: start called during opening sets targetState 3, so prepare sets currState 3 and
        // starts the engine; after a pause, or with no start call, it becomes 2.
        currState = targetState == 3 ? 3 : 2;
        if (nativePlayer.getVideoWidth() == 0) {
            nativePlayer.markPrepared();
        }
        if (currState == 3) {
            nativePlayer.start();
        }
        if (listener != null) {
            listener.onPrepareStart(seekPosition);
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        if (listener != null) {
            listener.onVideoSizeChanged(width, height);
        }
    }

    @Override
    public boolean onError(int what, int extra, String message, int errorCode) {
        // Both states become 6; the return value says whether the listener handled the error, and
        // is false when there is no listener.
        currState = 6;
        targetState = 6;
        return listener != null && listener.onError(what, extra, message, errorCode);
    }

    @Override
    public void onBufferingUpdate(int percent) {
        if (listener != null) {
            listener.onBufferingUpdate(percent);
        }
    }

    @Override
    public void onMediaInfoBufferingStart() {
        if (listener != null) {
            listener.onMediaInfoBufferingStart();
        }
    }

    @Override
    public void onMediaInfoBufferingEnd() {
        if (listener != null) {
            listener.onMediaInfoBufferingEnd();
        }
    }

    @Override
    public void onFirstVideoFrame() {
        // Either first frame, video or audio, marks the engine prepared.
        nativePlayer.markPrepared();
        if (listener != null) {
            listener.onFirstVideoFrame();
        }
    }

    @Override
    public void onFirstAudioFrame() {
        nativePlayer.markPrepared();
        if (listener != null) {
            listener.onFirstAudioFrame();
        }
    }

    @Override
    public void onInfo(int what, int extra) {
        if (listener != null) {
            listener.onInfo(what, extra);
        }
    }

    @Override
    public void onSubtitleCues(List<SubtitleCue> cues) {
        if (listener != null) {
            listener.onSubtitleCues(cues);
        }
    }

    @Override
    public void onCompletion() {
        // Both states become 5, replacing the 3 that start recorded.
        currState = 5;
        targetState = 5;
        if (listener != null) {
            listener.onCompletion();
        }
    }

    @Override
    public void onSeekComplete(int position, int fromPosition) {
        if (listener != null) {
            listener.onSeekComplete(position, fromPosition);
        }
    }

    @Override
    public void onSurfaceReady() {
        if (listener != null) {
            listener.onSurfaceReady();
        }
    }

    @Override
    public void onSurfaceUpdated() {
        if (listener != null) {
            listener.onSurfaceUpdated();
        }
    }

    @Override
    public boolean isPreloadEnabled() {
        // Read from the global PreloadConfig on each call, not per player.
        return PreloadConfig.isEnabled();
    }

    @Override
    public void onDashSegmentsUpdate(List<SegmentInfo> segments) {
        if (listener != null) {
            listener.onDashSegmentsUpdate(segments);
        }
    }
}
