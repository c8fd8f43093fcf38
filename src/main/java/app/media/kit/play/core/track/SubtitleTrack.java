package app.media.kit.play.core.track;

/**
 * One track of the media as the track lists show it.
 */
public class SubtitleTrack {
    public String id;
    public String label;
    public String codec;
    public boolean supported;

    /** The name the subtitle menus show: the track's label. */
    public String getLanguageName() {
        return label;
    }

    public void setLanguageName(String name) {
        label = name;
    }

    public String getDisplayLanguage() {
        return label;
    }
}
