package app.media.video.engine.core;

import java.util.List;

import app.common.media.AudioSegmentInfo;
import app.media.kit.library.player.source.SegmentInfo;
import app.media.kit.library.player.subtitle.SubtitleCue;

/**
 * The host of a NativePlayer (the player view): it holds the playback state and hears of every
 * event of the engine. States: 0 idle, 1 preparing, 2 prepared, 3 playing, 4 paused,
 * 5 completed, 6 error.
 */
public interface PlaybackCallback {
    int getCurrState();

    boolean isHardwareEnabled();

    void onOpenStarted();

    void onMediaInfo(AudioSegmentInfo info);

    /** The media is prepared; seekPosition is the seek still pending (0 for none). */
    void onPrepareStart(int seekPosition);

    void onVideoSizeChanged(int width, int height);

    boolean onError(int what, int extra, String message, int errorCode);

    void onBufferingUpdate(int percent);

    void onMediaInfoBufferingStart();

    void onMediaInfoBufferingEnd();

    void onFirstVideoFrame();

    void onFirstAudioFrame();

    void onInfo(int what, int extra);

    /** The embedded subtitle's cues now due, for the controls to draw. */
    void onSubtitleCues(List<SubtitleCue> cues);

    void onCompletion();

    void onSeekComplete(int position, int fromPosition);

    void onSurfaceReady();

    void onSurfaceUpdated();

    boolean isPreloadEnabled();

    void onDashSegmentsUpdate(List<SegmentInfo> segments);
}
