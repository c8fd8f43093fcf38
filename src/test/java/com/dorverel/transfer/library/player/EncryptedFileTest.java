package com.dorverel.transfer.library.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.media.kit.play.core.track.SubtitleTrackList;

/**
 * Job "encrypted file": a file in the app's encrypted format (a video-only MP4, then an audio
 * segment holding an M4A, the index and the end marker) plays from its two parts, each read
 * through EncryptedFileDataSource.
 */
@RunWith(RobolectricTestRunner.class)
public class EncryptedFileTest {
    @Test
    public void playsBothPartsOfAnEncryptedFile() throws Exception {
        String path = new java.io.File(getClass().getResource("/media/encrypted.mp4").toURI()).getPath();
        MediaPlayerCore core = new MediaPlayerCore(RuntimeEnvironment.getApplication(), 1008, false);
        core.openVideo(path);
        core.start();
        PlayLocalFileTest.runUntil(core::isPlaying);
        assertEquals(1, core.mediaInfo.encryptType);
        assertEquals(2000, core.getDuration(), 100);

        SubtitleTrackList tracks = core.nativePlayer.getPlayerMetadata();
        assertEquals(1, tracks.videoTracks.size());
        assertEquals(1, tracks.audioTracks.size());
        PlayLocalFileTest.runUntil(() -> core.getCurrentPosition() >= 500);
        core.release();
    }
}
