package app.media.kit.play.core.track;

/**
 * One track of the media as the track lists show it.
 */
public class SubtitleTrack {
    public String id;
    public String label;
    public String codec;
    public boolean supported;
}
