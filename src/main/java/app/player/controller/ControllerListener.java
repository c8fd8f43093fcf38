package app.player.controller;

import android.view.View;

import app.media.player.PlayerCallback;
import app.player.local.VideoInfo2;

/** The player's controls as the player drives them: its states, buffering and the end of a video. */
public interface ControllerListener {
    void completeState();

    void destroy();

    long getDuration();

    View getView();

    void hideController();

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

    boolean isRepeating();

    boolean isRecordingModeState();

    void onAdStateChanged(int startId, int endId);

    void onDisplay(String adId, long time, String aspectRatio);

    void preparedStatus();

    void replayState();

    void addTimedTextSource(app.media.subtitle.SubtitleEntityBase subtitleEntity);

    void releaseSubtitle();

    /** An external subtitle was chosen: the controls show it. */
    default void onSubtitleChanged() {
    }
}
