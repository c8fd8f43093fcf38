package app.media.kit.play.core.track;

import java.util.List;

/**
 * The tracks of the media in play, by kind, with the ids of those selected.
 */
public class SubtitleTrackList {
    public List<SubtitleTrack> audioTracks;
    public List<SubtitleTrack> videoTracks;
    public List<SubtitleTrack> tracks;
    public String selectedAudioId;
    public String selectedVideoId;
    public String selectedId;
}
