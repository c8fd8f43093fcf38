/*
 * Builds a seek index for a local Matroska file from its Cues element. extractorFor first scans
 * the file's top-level metadata, up to the first Cluster, to find where the SeekHead says the Cues
 * element is. It then reads that whole element into memory and hands it to an EbmlExtractor, with
 * this object as the listener. As the extractor reports elements, startMaster, onIntegerElement
 * and elementType gather one (time, byte position) pair per cue point. onTrackReady then turns
 * those pairs into an IndexMetadata that is stored on the object and also in IndexCache under the
 * file's URI.
 */
package media.ebml;

import android.net.Uri;

import com.dorverel.transfer.library.player.common.IndexMetadata;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.extractor.DefaultExtractorInput;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.FileDataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.media.kit.library.player.source.cache.IndexCache;
import e.l.a.c.d1.x.ExtractorHost;
import lib.media.player.core.extractor.ExtractorInput;
import lib.media.player.core.util.ParsableByteArray;

/**
 * The cue index of a local Matroska file: extractorFor finds the file's Cues element through its
 * SeekHead and hands it to an EbmlExtractor; the cue points it reads (time, cluster position) become
 * the file's index, kept in the index cache under the file's URI (also when the index reader gives
 * it whole).
 */
public class CueIndex implements EbmlEvents.EbmlEventSink {
    static final int SEGMENT = 0x18538067;
    static final int SEEK_HEAD = 0x114D9B74;
    static final int SEEK = 0x4DBB;
    static final int SEEK_ID = 0x53AB;
    static final int SEEK_POSITION = 0x53AC;
    static final int INFO = 0x1549A966;
    static final int TIMECODE_SCALE = 0x2AD7B1;
    static final int CLUSTER = 0x1F43B675;
    static final int CUES = 0x1C53BB6B;
    static final int CUE_POINT = 0xBB;
    static final int CUE_TRACK_POSITIONS = 0xB7;
    static final int CUE_TIME = 0xB3;
    /**
     * Element ids that elementType reports as unsigned integers (type 2).
     */
    static final List<Integer> CUE_VALUES = Arrays.asList(CUE_TIME, 0xF7, 0xF1, 0xF0, 0xB2, 0x5378);

    public final String uri;
    public long timecodeScale = 1_000_000;
    /**
     * Start of the Segment's data, added to each cue's relative position to give an absolute file
     * offset.
     */
    public long baseOffset;
    public long costMs;
    public IndexMetadata index;
    /**
     * Each entry is {time, absolute position}, in the order the cue points were read.
     */
    private final List<long[]> points = new ArrayList<>();
    /**
     * -1 until the current cue point gives its CUE_TIME, so a position that comes before a time is
     * ignored.
     */
    private long cueTime = -1;
    /**
     * Makes only the first 0xF1 value of a cue point count, so a point with several track
     * positions adds one entry.
     */
    private boolean pointHasPosition;

    public CueIndex(String uri) {
        this.uri = uri;
    }

    @Override
    public void startMaster(int id, long start, long size) {
        if (id == CUE_POINT) {
            cueTime = -1;
            pointHasPosition = false;
        } else if (id != CUE_TRACK_POSITIONS) {
            // Per the sink contract, a master id other than these two comes from the parse's first
            // call, and its size argument carries the base offset.
            baseOffset = size;
        }
    }

    @Override
    public boolean isSeekTarget(int id) {
        return id == CUE_POINT;
    }

    @Override
    public int elementType(int id) {
        if (id == CUES || id == CUE_POINT || id == CUE_TRACK_POSITIONS) {
            return 1;
        }
        // The three cue containers are masters (1), CUE_VALUES are integers (2), and every other
        // id gets 4, which the sink contract lists as skipped.
        return CUE_VALUES.contains(id) ? 2 : 4;
    }

    @Override
    public void onIntegerElement(int id, long value) {
        if (id == CUE_TIME) {
            cueTime = value;
        } else if (id == 0xF1 && cueTime >= 0 && !pointHasPosition) {
            pointHasPosition = true;
            // The time is cueTime × timecodeScale / 1000. Since Matroska's TimecodeScale is
            // nanoseconds per tick, this gives microseconds: with the default 1,000,000, a cueTime
            // of 2500 gives 2,500,000.
            points.add(new long[] {cueTime * timecodeScale / 1000, baseOffset + value});
        }
    }

    @Override
    public void onTrackReady(int trackIndex) {
        IndexMetadata metadata = new IndexMetadata();
        int count = points.size();
        metadata.timeArray = new long[count];
        metadata.offsetArray = new long[count];
        metadata.sizeArray = new int[count];
        metadata.flagArray = new int[count];
        for (int i = 0; i < count; i++) {
            metadata.timeArray[i] = points.get(i)[0];
            metadata.offsetArray[i] = points.get(i)[1];
            // Each entry's size is the gap to the next entry's offset, and the last entry gets 0.
            // For example, offsets 1000 and 5000 give sizes 4000 and 0.
            metadata.sizeArray[i] = i + 1 < count ? (int) (points.get(i + 1)[1] - points.get(i)[1]) : 0;
            metadata.flagArray[i] = 1;
        }
        onIndexLoaded(metadata, uri);
    }

    @Override
    public void onIndexLoaded(IndexMetadata metadata, String uri) {
        index = metadata;
        // The uri parameter is the cache key. When called from onTrackReady it is this object's
        // own uri.
        IndexCache.INSTANCE.cache.put(uri, metadata);
    }

    @Override
    public void onLoadTime(int kind, String costMs) {
        // Throws NumberFormatException if the string is not a whole number. Only an index that is
        // already set receives the time.
        this.costMs = Long.parseLong(costMs);
        if (index != null) {
            index.costTime = this.costMs;
        }
    }

    /**
     * An EbmlExtractor ready to read the cues of the local Matroska file at uri into a new CueIndex
     * (its listener), or null when the file has no cues its SeekHead points to.
     */
    public static EbmlExtractor extractorFor(Uri uri, ExtractorHost host) throws IOException {
        CueIndex cues = new CueIndex(uri.toString());
        // -1 means no Cues entry has been seen yet. -2 means the last SeekID named CUES, so the
        // next SeekPosition gives the Cues position.
        long cuesPosition = -1;
        FileDataSource source = new FileDataSource();
        try {
            long length = source.open(new DataSpec(uri));
            com.google.android.exoplayer2.extractor.ExtractorInput file = new DefaultExtractorInput(source, 0, length);
            ExtractorInput input = new ExtractorInput(file);
            ElementIdReader ids = new ElementIdReader();
            ElementSizeReader sizes = new ElementSizeReader();
            // Starts as the file length and is narrowed once the Segment header is read.
            long segmentEnd = length;
            while (file.getPosition() < segmentEnd) {
                int id = (int) ids.readIdFromStream(input, true, false, 4);
                // A negative id stops the scan, for example at the end of the input.
                if (id < 0) {
                    break;
                }
                // consumedBytes is reset so that it counts only this element's size bytes, which
                // the skip below then moves past.
                sizes.consumedBytes = 0;
                long size = sizes.readVarInt(input);
                file.skipFully(sizes.consumedBytes);
                if (id == SEGMENT) {
                    // The Segment is entered rather than skipped: its data start becomes the base
                    // offset, and its end bounds the scan.
                    cues.baseOffset = file.getPosition();
                    segmentEnd = Math.min(length, cues.baseOffset + size);
                } else if (id == SEEK_HEAD || id == SEEK || id == INFO) {
                    // These masters are entered by not skipping their data, so the loop goes on to
                    // read their children.
                    continue;
                } else if (id == SEEK_ID || id == SEEK_POSITION || id == TIMECODE_SCALE) {
                    byte[] value = new byte[(int) size];
                    file.readFully(value, 0, value.length);
                    long number = 0;
                    for (byte b : value) {
                        // The value is read big-endian. For example, the bytes 0x01 0x20 give (1
                        // << 8) | 0x20 = 288.
                        number = number << 8 | (b & 0xFF);
                    }
                    if (id == TIMECODE_SCALE) {
                        cues.timecodeScale = number;
                    } else if (id == SEEK_POSITION && cuesPosition == -2) {
                        cuesPosition = number;
                    } else if (id == SEEK_ID) {
                        // Only a SeekID that names CUES arms the next SeekPosition. Any other
                        // SeekID leaves cuesPosition as it is, including a position already found.
                        cuesPosition = number == CUES ? -2 : cuesPosition;
                    }
                } else if (id == CLUSTER) {
                    // The scan stops at the first Cluster, so only a SeekHead placed before it is
                    // read.
                    break;
                } else {
                    file.skipFully((int) size);
                }
            }
            if (cuesPosition < 0) {
                // Returns null when no SeekHead entry pointed to Cues. The finally block still
                // closes the source.
                return null;
            }
        } finally {
            source.close();
        }
        // SeekPosition is relative to the Segment's data. For example, a base offset of 52 and a
        // position of 288 read the element at byte 340.
        byte[] element = readElement(uri, cues.baseOffset + cuesPosition);
        EbmlExtractor extractor = new EbmlExtractor();
        extractor.listener = cues;
        extractor.extractorHost = host;
        extractor.uri = uri;
        extractor.baseOffset = cues.baseOffset;
        // The extractor gets the Cues element already in memory, together with the Segment's base
        // offset, so that the cue positions it reports can be made absolute.
        extractor.buffer = new ParsableByteArray(element);
        extractor.ready = true;
        return extractor;
    }

    /** The whole element (id, size and data) at position. */
    private static byte[] readElement(Uri uri, long position) throws IOException {
        FileDataSource source = new FileDataSource();
        try {
            source.open(new DataSpec(uri, position, C.LENGTH_UNSET));
            DefaultExtractorInput file = new DefaultExtractorInput(source, position, C.LENGTH_UNSET);
            ExtractorInput input = new ExtractorInput(file);
            new ElementIdReader().readIdFromStream(input, false, false, 4);
            ElementSizeReader sizes = new ElementSizeReader();
            long size = sizes.readVarInt(input);
            // The header length is the bytes the id read moved past plus the size bytes counted in
            // consumedBytes, so the array holds the id, the size and all of the data.
            int headerLength = (int) (file.getPosition() - position) + sizes.consumedBytes;
            byte[] element = new byte[headerLength + (int) size];
            file.resetPeekPosition();
            source.close();
            // The source is reopened for exactly the element's bytes and read in a loop, because a
            // single read may return fewer bytes than asked for. Reaching the end early throws an
            // IOException.
            source.open(new DataSpec(uri, position, element.length));
            int done = 0;
            while (done < element.length) {
                int read = source.read(element, done, element.length - done);
                if (read < 0) {
                    throw new IOException("short cues element");
                }
                done += read;
            }
            return element;
        } finally {
            source.close();
        }
    }
}
