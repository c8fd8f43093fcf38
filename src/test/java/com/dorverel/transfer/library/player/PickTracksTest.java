/*
 * Checks track handling in a Matroska file through MediaPlayerCore. The test waits for the player
 * state to reach 2, then reads two audio tracks and one subtitle track from the player metadata.
 * It reaches the engine's TrackSelectionHelper through its wrappers, switches to the second audio
 * track, selects the subtitle track and then clears it.
 */
package com.dorverel.transfer.library.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.media.exo.ExoMediaPlayer;
import app.media.exo.TrackSelectionHelper;
import app.media.exo.ExoPlayerEngine;
import app.media.kit.play.core.track.SubtitleTrackList;

/**
 * Job "pick tracks": the two audio tracks and the subtitle track of a Matroska file are listed by
 * the player and switched through TrackSelectionHelper.
 */
@RunWith(RobolectricTestRunner.class)
public class PickTracksTest {
    @Test
    public void listsAndSwitchesAudioAndSubtitleTracks() throws Exception {
        String path = new java.io.File(getClass().getResource("/media/tracks.mkv").toURI()).getPath();
        MediaPlayerCore core = new MediaPlayerCore(RuntimeEnvironment.getApplication(), 1008, false);
        core.openVideo(path);
        // The test waits for this state before reading the metadata and reaching the helper.
        PlayLocalFileTest.runUntil(() -> core.getCurrState() == 2);
        // Each cast in this chain fails the test if the engine is of a different type.
        TrackSelectionHelper tracks = ((ExoMediaPlayer) ((ExoPlayerEngine) core.nativePlayer.player).core).playerHelper;

        SubtitleTrackList list = core.nativePlayer.getPlayerMetadata();
        assertEquals(2, list.audioTracks.size());
        assertEquals(1, list.tracks.size());

        // The second audio track is chosen so that the selection differs from what was selected
        // before.
        String second = list.audioTracks.get(1).id;
        assertTrue(tracks.selectAudioTrack(second));
        PlayLocalFileTest.runUntil(() -> second.equals(tracks.getTrackInfo().selectedAudioId));

        String subtitle = list.tracks.get(0).id;
        assertTrue(tracks.selectTrack(subtitle));
        PlayLocalFileTest.runUntil(() -> subtitle.equals(tracks.getTrackList().selectedId));
        // Selecting "-1" ends with no subtitle track selected, as the next wait checks.
        assertTrue(tracks.selectTrack("-1"));
        PlayLocalFileTest.runUntil(() -> tracks.getTrackList().selectedId == null);
        // Releasing the core frees the player after the checks.
        core.release();
    }
}
