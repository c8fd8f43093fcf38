package app.media.kit.play.core.player.listener;

import app.common.media.AudioSegmentInfo;

/**
 * Told of the layout of an encrypted media file once it is known.
 */
public interface EncryptListener {
    void onMediaInfo(AudioSegmentInfo info);
}
