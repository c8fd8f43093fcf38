package app.media.kit.play.core.player;

import app.media.kit.play.core.track.SubtitleTrackList;

/**
 * Lists and switches the audio and video tracks of the media in play.
 */
public interface TrackController {
    boolean isSupported();

    boolean isAvailable();

    SubtitleTrackList getTrackInfo();

    boolean selectAudioTrack(String id);

    boolean selectVideoTrack(String id);
}
