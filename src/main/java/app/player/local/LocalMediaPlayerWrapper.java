package app.player.local;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorverel.transfer.feature.player.view.PlayerContainer;
import com.dorverel.transfer.library.player.MediaPlayerCore;

import java.util.List;

import app.common.media.AudioSegmentInfo;
import app.engine.PlayerEngine;
import app.media.kit.library.player.source.SegmentInfo;
import app.media.kit.library.player.subtitle.SubtitleCue;
import app.media.kit.play.core.track.SubtitleTrackList;
import app.media.video.engine.core.PlaybackCallback;
import app.orientation.OrientationHelper;
import app.player.controller.ControllerListener;
import app.player.controller.VideoControllerView;
import app.player.control.PlaybackControl;
import app.player.subtitle.SubtitleDisplay;
import app.media.exo.ExoMediaPlayer;
import app.media.exo.ExoPlayerEngine;
import playback.BackgroundPlayHelper;
import player.PlayConfig;
import player.PlayerViewHolder;
import player.presenter.PlayerPresenter;
import kotlin.Unit;
import playercore.MediaPlayerProxy;

/**
 * Joins a session's presenter to the player engine: one player (MediaPlayerProxy over
 * MediaPlayerCore) per play config, shown in a container under the session's controls
 * (VideoControllerView). The engine's events reach the controls and the presenter through
 * callbackHolder; the controls' taps and touches come back through controlCallback.
 */
public class LocalMediaPlayerWrapper {
    public Context context;
    public final String sessionKey;
    public PlayConfig playConfig;
    public PlayerViewHolder viewHolder;
    public MediaPlayerProxy mediaPlayer;
    public ControllerListener controller;
    public PlayerEngine playerEngine;
    public OrientationHelper orientationHelper;
    public BackgroundPlayHelper backgroundHelper;
    /** A view waiting to be attached once the page is back (float exit). */
    public View pendingAttach;
    public final CallbackHolder callbackHolder = new CallbackHolder();
    public final ControlCallback controlCallback = new ControlCallback();
    private PlayerContainer container;
    private FrameRetriever frameRetriever;

    public LocalMediaPlayerWrapper(Context context, String sessionKey) {
        this.context = context;
        this.sessionKey = sessionKey;
        if (context instanceof Activity) {
            orientationHelper = new OrientationHelper((Activity) context);
        }
    }

    /** A new video: the old player is released and a new one made for the config's decoder. */
    public void setPlayConfig(PlayConfig config) {
        this.playConfig = config;
        if (frameRetriever != null) {
            frameRetriever.release();
            frameRetriever = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        int type = config.decoderType == 0 ? 1008 : config.decoderType;
        mediaPlayer = new MediaPlayerProxy(context, type, config.audioMode);
        playerEngine = mediaPlayer;
        mediaPlayer.playerCore.listener = callbackHolder;
        // An external subtitle, once read, goes to the controls, which draw its cues.
        mediaPlayer.subtitleListener = entity -> {
            if (controller != null) {
                controller.addTimedTextSource(entity);
            }
            return Unit.INSTANCE;
        };
        callbackHolder.listener = callbackHolder;
        if (viewHolder == null) {
            viewHolder = new PlayerViewHolder(new VideoControllerView(context, sessionKey));
        }
        VideoControllerView controllerView = viewHolder.controllerView;
        controller = controllerView;
        controllerView.mediaPlayer = mediaPlayer;
        controllerView.setControllerCallback(controlCallback);
        controllerView.initView();
        controllerView.prepareState();
        if (controllerView.titleText != null) {
            controllerView.titleText.setText(config.title);
        }
        if (container != null) {
            container.removeAllViews();
        }
    }

    /** The player's picture with the controls over it. */
    public View getPlayerView() {
        if (container == null) {
            container = new PlayerContainer(context);
        }
        // The picture comes back from wherever it was shown (the float window's frame), under the controls.
        if (mediaPlayer != null && mediaPlayer.playerCore.getParent() != container) {
            MediaPlayerCore core = mediaPlayer.playerCore;
            if (core.getParent() instanceof ViewGroup) {
                ((ViewGroup) core.getParent()).removeView(core);
            }
            container.addView(core, 0, new FrameLayout.LayoutParams(-1, -1, 17));
        }
        View controls = controller != null ? controller.getView() : null;
        if (controls != null && controls.getParent() == null) {
            container.addView(controls, new FrameLayout.LayoutParams(-1, -1));
        }
        if (backgroundHelper == null) {
            backgroundHelper = new BackgroundPlayHelper(container);
        }
        return container;
    }

    /** Moves the player view into another container (the page after the float window). */
    public void attachTo(ViewGroup parent) {
        View view = getPlayerView();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        parent.addView(view);
    }

    public void reattach(ViewGroup parent, View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        parent.removeAllViews();
        parent.addView(view);
    }

    /** In the float window the picture goes into the window's frame, without the full-screen controls. */
    public void attachFloat(Context context, FrameLayout parent, boolean start, int windowMode) {
        this.context = context;
        MediaPlayerCore core = mediaPlayer.playerCore;
        if (core.getParent() instanceof ViewGroup) {
            ((ViewGroup) core.getParent()).removeView(core);
        }
        parent.addView(core, new FrameLayout.LayoutParams(-1, -1, 17));
    }

    public Context getAttachedContext() {
        return container != null ? container.getContext() : context;
    }

    public void prepareFloatSwitch() {
        if (mediaPlayer != null && mediaPlayer.screenSwitchProxy != null) {
            mediaPlayer.screenSwitchProxy.savedState = mediaPlayer.getPlayState();
        }
    }

    public void onFloatExited() {
        pendingAttach = null;
    }

    public void applyAspectRatio(LocalMediaPlayerWrapper wrapper, float ratio) {
        if (wrapper.mediaPlayer != null && ratio > 0f) {
            wrapper.mediaPlayer.setVideoMode(-1);
        }
    }

    public void onVideoSizeChanged(int width, int height) {
        if (controller instanceof VideoControllerView && width > 0 && height > 0) {
            ((VideoControllerView) controller).applyVideoModeToPlayer();
        }
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /** Play if paused, pause if playing; from names who asked (for reports), may be null. */
    public void togglePlay(String from) {
        if (mediaPlayer == null) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            pause();
        } else {
            start();
        }
    }

    public void playToggle(String from) {
        togglePlay(from);
    }

    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            if (controller != null) {
                controller.playingState();
            }
        }
    }

    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            if (controller != null) {
                controller.pauseState();
            }
        }
    }

    public void replay() {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(0);
            start();
            if (controller != null) {
                controller.replayState();
            }
        }
    }

    public void seekTo(long position, int from) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo((int) position);
        }
    }

    public void setSpeed(float speed) {
        if (mediaPlayer != null) {
            mediaPlayer.setSpeed(speed);
        }
    }

    public void setLooping(boolean looping) {
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(looping);
        }
    }

    /** Selects a track by id; "-1" turns the subtitle track off. */
    public boolean selectTrack(String trackId) {
        ExoMediaPlayer exo = exoPlayer();
        return exo != null && exo.selectTrack(trackId);
    }

    public void clearSubtitle() {
        if (mediaPlayer != null) {
            mediaPlayer.subtitle = null;
        }
        if (controller != null) {
            controller.releaseSubtitle();
        }
    }

    /** Mirror mode: the picture flipped left to right. */
    public void setRotation(boolean mirror) {
        if (mediaPlayer != null) {
            mediaPlayer.playerCore.setScaleX(mirror ? -1f : 1f);
        }
    }

    public SubtitleTrackList getSubtitleTracks() {
        return mediaPlayer != null ? mediaPlayer.playerCore.nativePlayer.getPlayerMetadata() : null;
    }

    public int getVideoMode() {
        return mediaPlayer != null ? mediaPlayer.playerCore.getVideoMode() : 1;
    }

    /** What the video is drawn on (MediaCheck's RENDER_* types). */
    public int getRenderType() {
        View view = mediaPlayer != null ? mediaPlayer.getSurfaceView() : null;
        if (view instanceof android.view.SurfaceView) {
            return ext.app.lib.common.support.util.MediaCheck.RENDER_SURFACE_VIEW;
        }
        return view instanceof android.view.TextureView
                ? ext.app.lib.common.support.util.MediaCheck.RENDER_TEXTURE_VIEW
                : ext.app.lib.common.support.util.MediaCheck.RENDER_NONE;
    }

    public long getCurrentPosition() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0L;
    }

    public long getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0L;
    }

    /** The controls go back to their start state before another video; releasePlayer also lets the player go. */
    /** Frames of the playing file (VideoFrameModelLoader); null while no local file plays. */
    public FrameRetriever getFrameRetriever() {
        if (frameRetriever == null && playConfig != null && playConfig.videoInfo != null
                && playConfig.videoInfo.isUsable()) {
            frameRetriever = new FrameRetriever(playConfig.videoInfo.path);
        }
        return frameRetriever;
    }

    public void reset(VideoInfo2 next, boolean releasePlayer) {
        if (controller != null) {
            controller.reset();
        }
        if (releasePlayer && mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (releasePlayer && frameRetriever != null) {
            frameRetriever.release();
            frameRetriever = null;
        }
    }

    /**
     * Back, once nothing on the controls took it: the presenter's exit checks run, and the page
     * leaves through its back event unless one of them stops it.
     */
    public boolean handleBack() {
        presenter().tryExit();
        return true;
    }

    /** Background play: the picture goes, the sound stays. */
    public void prepareDetach() {
        if (backgroundHelper != null) {
            backgroundHelper.release();
        }
    }

    /** Takes the player view off the page; the controls stay for the next video (the presenter destroys them at the end). */
    public void detach() {
        if (container != null && container.getParent() instanceof ViewGroup) {
            ((ViewGroup) container.getParent()).removeView(container);
        }
    }

    private ExoMediaPlayer exoPlayer() {
        if (mediaPlayer == null) {
            return null;
        }
        Object engine = mediaPlayer.playerCore.nativePlayer.player;
        return engine instanceof ExoPlayerEngine && ((ExoPlayerEngine) engine).core instanceof ExoMediaPlayer
                ? (ExoMediaPlayer) ((ExoPlayerEngine) engine).core : null;
    }

    private PlayerPresenter presenter() {
        return PlayerPresenter.getPresenter(sessionKey);
    }

    /** The engine's events, handed on to the controls and the presenter. */
    public class CallbackHolder implements PlaybackCallback {
        /** Set while the player is in use; null after the presenter let go of it. */
        public PlaybackCallback listener;

        @Override
        public int getCurrState() {
            return mediaPlayer != null ? mediaPlayer.getCurrState() : 0;
        }

        @Override
        public boolean isHardwareEnabled() {
            return mediaPlayer != null && mediaPlayer.playerCore.isHardwareEnabled();
        }

        @Override
        public void onOpenStarted() {
        }

        @Override
        public void onMediaInfo(AudioSegmentInfo info) {
        }

        @Override
        public void onPrepareStart(int seekPosition) {
            if (listener == null || controller == null) {
                return;
            }
            controller.preparedStatus();
            if (mediaPlayer.isPlaying() || mediaPlayer.getCurrState() == 3) {
                controller.playingState();
            } else {
                controller.pauseState();
            }
        }

        @Override
        public void onVideoSizeChanged(int width, int height) {
            if (listener != null) {
                LocalMediaPlayerWrapper.this.onVideoSizeChanged(width, height);
            }
        }

        @Override
        public boolean onError(int what, int extra, String message, int errorCode) {
            if (listener == null) {
                return false;
            }
            if (controller != null) {
                controller.playErrorState();
            }
            if (playConfig != null && playConfig.eventListener != null) {
                playConfig.eventListener.onError(what, extra, message, errorCode);
            }
            return true;
        }

        @Override
        public void onBufferingUpdate(int percent) {
            if (listener != null && controller != null) {
                controller.onBufferingUpdate(percent);
            }
        }

        @Override
        public void onMediaInfoBufferingStart() {
            if (listener != null && controller != null) {
                controller.onMediaInfoBufferingStart();
            }
        }

        @Override
        public void onMediaInfoBufferingEnd() {
            if (listener != null && controller != null) {
                controller.onMediaInfoBufferingEnd();
            }
        }

        @Override
        public void onFirstVideoFrame() {
            if (listener != null && controller != null) {
                controller.renderedFirstFrame();
            }
        }

        @Override
        public void onFirstAudioFrame() {
        }

        @Override
        public void onInfo(int what, int extra) {
        }

        @Override
        public void onSubtitleCues(List<SubtitleCue> cues) {
            if (listener != null && controller instanceof SubtitleDisplay) {
                ((SubtitleDisplay) controller).onSubtitleCues(cues);
            }
        }

        @Override
        public void onCompletion() {
            if (listener == null) {
                return;
            }
            if (controller != null) {
                controller.completeState();
            }
            if (playConfig != null && playConfig.eventListener != null) {
                playConfig.eventListener.onCompletion();
            }
        }

        @Override
        public void onSeekComplete(int position, int fromPosition) {
        }

        @Override
        public void onSurfaceReady() {
        }

        @Override
        public void onSurfaceUpdated() {
        }

        @Override
        public boolean isPreloadEnabled() {
            return false;
        }

        @Override
        public void onDashSegmentsUpdate(List<SegmentInfo> segments) {
        }
    }

    /**
     * What the controls ask of the player: their taps go to the presenter; the touch view's
     * gestures (play/pause, seek, zoom, volume, speed) drive the player.
     */
    public class ControlCallback implements app.player.control.PlaybackCallback, PlaybackControl {
        @Override
        public void onControllerClick(View view) {
            presenter().onClick(view);
        }

        @Override
        public void onReport() {
        }

        @Override
        public void onError(int what, int extra) {
            callbackHolder.onError(what, extra, null, what);
        }

        @Override
        public boolean isListShowing() {
            return false;
        }

        @Override
        public int getEntryType() {
            return 1001;
        }

        @Override
        public int getControlMode() {
            return 0;
        }

        // PlayerTouchView's gestures arrive under PlaybackControl's names: prepare is a single tap,
        // toggleFullscreen a touch down, release / pause / unmute a double tap on the forward side,
        // the rewind side and the centre, setVolumeLevel the pinch zoom and mute its end, setSize
        // the brightness swipe, setSpeed the volume swipe (per mille), resume the start of a swipe,
        // seekForward each step of it, updateProgress the seek swipe's target, seekBackward and
        // stop the seek swipe's end, setControlsVisible the lift of the finger.
        private long swipeTarget = -1;

        @Override
        public void prepare() {
            VideoControllerView controls = viewHolder != null ? viewHolder.controllerView : null;
            if (controls == null) {
                return;
            }
            if (controls.isControllerShown) {
                controls.hideController();
            } else {
                controls.showController();
            }
        }

        @Override
        public void start() {
            LocalMediaPlayerWrapper.this.start();
        }

        @Override
        public void pause() {
            seekTo(Math.max(getCurrentPosition() - 10000L, 0L), 0);
        }

        @Override
        public void stop() {
            swipeTarget = -1;
        }

        @Override
        public boolean isPlaying() {
            return LocalMediaPlayerWrapper.this.isPlaying();
        }

        @Override
        public void seekForward() {
        }

        @Override
        public void seekBackward() {
            if (swipeTarget >= 0) {
                seekTo(swipeTarget, 0);
            }
        }

        @Override
        public void setSize(int brightness, int percent) {
            presenter().setBrightness(brightness);
            showTip(percent + "%");
        }

        @Override
        public void setVolumeLevel(float zoom) {
            presenter().currentSpeed = zoom;
            if (mediaPlayer != null) {
                mediaPlayer.setScale(zoom);
            }
        }

        @Override
        public void setSpeed(float volumePercent) {
            // The touch layer's volume is in per mille of the system maximum (up to 2000 with the boost).
            showTip(Math.round(volumePercent / 10) + "%");
        }

        @Override
        public void setControlsVisible(boolean isVisible, boolean animation, boolean isDueTouch) {
        }

        @Override
        public void mute() {
        }

        @Override
        public void unmute() {
            togglePlay("double_tap");
        }

        @Override
        public void updateProgress(int duration, long position, long timeDiff) {
            swipeTarget = Math.max(0L, Math.min(position, getDuration()));
            VideoControllerView controls = viewHolder != null ? viewHolder.controllerView : null;
            if (controls != null && controls.playedText != null) {
                controls.playedText.setText(controls.formatTime((int) swipeTarget));
            }
        }

        @Override
        public void toggleFullscreen() {
        }

        @Override
        public void resume() {
        }

        @Override
        public void release() {
            seekTo(Math.min(getCurrentPosition() + 10000L, getDuration()), 0);
        }

        /** Shows a gesture's level (brightness, volume) in the centre tip for a second. */
        private void showTip(String text) {
            VideoControllerView controls = viewHolder != null ? viewHolder.controllerView : null;
            if (controls != null && controls.centerTip != null) {
                controls.centerTip.setText(text);
                controls.centerTip.setVisibility(View.VISIBLE);
                controls.uiHandler.removeMessages(6);
                controls.uiHandler.sendEmptyMessageDelayed(6, 1000L);
            }
        }
    }
}
