package app.player.controller;

import android.view.View;

import app.media.player.MediaPlayerController;
import app.media.player.PlayerCallback;
import app.player.local.VideoInfo2;

/**
 * The player's controls as the player drives them: its states, buffering and the end of a video.
 * The full-screen controls (VideoControllerView) and the float window's (FloatPlayerControllerView)
 * both are; the members only one of them has do nothing by default.
 */
public interface ControllerListener {
    void completeState();

    void destroy();

    long getDuration();

    View getView();

    default void hideController() {
    }

    void initState();

    void initView();

    void onBitrate(long bitrate);

    void onBufferingUpdate(int percent);

    void onMediaInfoBufferingStart();

    void onMediaInfoBufferingEnd();

    void pauseState();

    void playErrorState();

    void playingState();

    void prepareState();

    void renderedFirstFrame();

    void reset();

    void setControllerCallback(PlayerCallback callback);

    void showVideoSwitchView(VideoInfo2 nextInfo, int position);

    default boolean isRepeating() {
        return false;
    }

    default boolean isRecordingModeState() {
        return false;
    }

    default void onAdStateChanged(int startId, int endId) {
    }

    void onDisplay(String adId, long time, String aspectRatio);

    void preparedStatus();

    void replayState();

    void addTimedTextSource(app.media.subtitle.SubtitleEntityBase subtitleEntity);

    default void releaseSubtitle() {
    }

    /** An external subtitle was chosen: the controls show it. */
    default void onSubtitleChanged() {
    }

    /** The float window's controls: their id, and the player they read times and subtitles from. */
    default int getControllerId() {
        return 0;
    }

    default void setControllerListener(MediaPlayerController player) {
    }
}
