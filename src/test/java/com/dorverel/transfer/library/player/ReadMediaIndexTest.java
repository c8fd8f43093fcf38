/*
 * Checks that opening a media file through MediaPlayerCore leaves a parsed seek index in
 * IndexCache, keyed by the file's file: URI string. The AVI test and the Matroska test each open a
 * resource under /media/ and wait until the player's state reaches 2. Each then polls the cache
 * and casts the entry to the type its extractor stores. Finally it checks the index against the
 * file's raw bytes, so each stored offset must land on the expected bytes. The third test patches
 * the Matroska file's Segment size in a temporary copy and expects the same cue times.
 */
package com.dorverel.transfer.library.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.dorverel.transfer.library.player.common.IndexMetadata;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.media.kit.library.player.source.cache.IndexCache;
import e.l.a.c.d1.avi.IndexTable;

/**
 * Job "read a media index": opening an AVI file has AviExtractor read its idx1 index, and opening a
 * Matroska file has EbmlExtractor read its cue index; both end up in the index cache under the
 * file's URI.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadMediaIndexTest {
    @Test
    public void aviExtractorReadsTheIdx1Index() throws Exception {
        File file = open("clip.avi");
        IndexTable index = (IndexTable) waitForIndex(file);
        byte[] bytes = Files.readAllBytes(file.toPath());
        // 22 entries spaced 100_000 µs apart, so the last, i = 21, sits at 2_100_000 µs.
        assertEquals(22, index.offsets.length);
        for (int i = 0; i < index.offsets.length; i++) {
            assertEquals(i * 100_000L, index.timesUs[i]);
            // Each idx1 offset must point at a chunk whose four-byte id is "00dc", read straight
            // from the file.
            assertEquals("00dc", new String(bytes, (int) index.offsets[i], 4, "US-ASCII"));
        }
        // key frames as the file's idx1 flags them
        assertArrayEquals(new int[] {1, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0}, index.flags);
    }

    @Test
    public void ebmlExtractorReadsTheMatroskaCues() throws Exception {
        File file = open("tracks.mkv");
        IndexMetadata index = (IndexMetadata) waitForIndex(file);
        byte[] bytes = Files.readAllBytes(file.toPath());
        // The four cue times run 500_000 µs apart.
        assertArrayEquals(new long[] {0, 500_000, 1_000_000, 1_500_000}, index.timeArray);
        for (long offset : index.offsetArray) {
            // Reads the four bytes at each cue offset as one big-endian int, so every cue must
            // point at an element with that ID.
            assertEquals(0x1F43B675, (bytes[(int) offset] & 0xFF) << 24 | (bytes[(int) offset + 1] & 0xFF) << 16
                    | (bytes[(int) offset + 2] & 0xFF) << 8 | (bytes[(int) offset + 3] & 0xFF));
        }
    }

    @Test
    public void ebmlExtractorReadsTheCuesOfASegmentOfUnknownSize() throws Exception {
        byte[] bytes = Files.readAllBytes(new File(getClass().getResource("/media/tracks.mkv").toURI()).toPath());
        // The Segment's 8-byte size (at 44) becomes "unknown", as a recording that was never closed leaves it.
        for (int i = 45; i < 52; i++) {
            // Byte 44, the size's width marker, is kept; only its seven value bytes become all
            // ones, which EBML reads as an unknown size.
            bytes[i] = (byte) 0xFF;
        }
        // The patched bytes go to a temporary copy, so the shared resource stays intact for the
        // other tests.
        File file = File.createTempFile("unknown-size", ".mkv");
        Files.write(file.toPath(), bytes);
        IndexMetadata index = (IndexMetadata) waitForIndex(open(file));
        assertArrayEquals(new long[] {0, 500_000, 1_000_000, 1_500_000}, index.timeArray);
    }

    private File open(String name) throws Exception {
        return open(new File(getClass().getResource("/media/" + name).toURI()));
    }

    private File open(File file) throws Exception {
        // A fresh core per open, so each test's file gets its own player; 1008 and false are
        // passed as they stand.
        MediaPlayerCore core = new MediaPlayerCore(RuntimeEnvironment.getApplication(), 1008, false);
        core.openVideo(file.getPath());
        // Opening is asynchronous; the index is read only once the core reports state 2.
        PlayLocalFileTest.runUntil(() -> core.getCurrState() == 2);
        return file;
    }

    private static Object waitForIndex(File file) throws InterruptedException {
        // The same string form of the file: URI that the cache key is compared against.
        String key = Uri.fromFile(file).toString();
        // The cache may fill after the state change, so this polls until an entry exists for the
        // key.
        PlayLocalFileTest.runUntil(() -> IndexCache.INSTANCE.get(key) != null);
        return IndexCache.INSTANCE.get(key);
    }
}
