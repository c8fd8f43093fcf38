package app.player.subtitle;

import java.util.List;

import app.media.kit.library.player.subtitle.SubtitleCue;
import app.media.subtitle.SubtitleEntityBase;

/** A view that shows the subtitle of the video playing. */
public interface SubtitleDisplay {
    SubtitleEntityBase getCC();

    long getCurrPosition();

    boolean isInPlaybackState();

    default boolean isSubtitleEnabled() {
        return true;
    }

    void onSubtitleCues(List<SubtitleCue> cues);
}
