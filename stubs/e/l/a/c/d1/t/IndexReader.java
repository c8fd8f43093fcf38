// Stand-in for the index reader of the modified ExoPlayer copy ("extractor.index"; a native reader
// nobody serves): open(path) then readIndex(..) gives the seek index of a local media file. Hands
// on to ExoPlayer 2.19.1's extractors, which read the file's own index (Matroska cues, AVI index,
// MP4 sample tables) into a seek map; its key frames become the index.
package e.l.a.c.d1.t;

import android.net.Uri;
import android.os.SystemClock;

import com.dorverel.transfer.library.player.common.IndexMetadata;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.extractor.ChunkIndex;
import com.google.android.exoplayer2.extractor.DefaultExtractorInput;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.DummyTrackOutput;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.extractor.ExtractorOutput;
import com.google.android.exoplayer2.extractor.PositionHolder;
import com.google.android.exoplayer2.extractor.SeekMap;
import com.google.android.exoplayer2.extractor.TrackOutput;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.FileDataSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class IndexReader {
    private String path;

    public void open(String path) throws IOException {
        if (path == null || !new File(path).isFile()) {
            throw new IOException("no file " + path);
        }
        this.path = path;
    }

    public void open(String path, Object context, Object options, Object callback) throws IOException {
        open(path);
    }

    /** The index of the file's track of this type (2 = video); waitForIndex is not needed here. */
    public IndexMetadata readIndex(int trackType, int flags, boolean waitForIndex) throws IOException, IndexParseException {
        long start = SystemClock.elapsedRealtime();
        SeekMap seekMap = readSeekMap(Uri.fromFile(new File(path)));
        if (seekMap == null || !seekMap.isSeekable()) {
            throw new IndexParseException("-1");
        }
        IndexMetadata metadata = new IndexMetadata();
        if (seekMap instanceof ChunkIndex) {
            ChunkIndex chunks = (ChunkIndex) seekMap;
            metadata.offsetArray = chunks.offsets.clone();
            metadata.timeArray = chunks.timesUs.clone();
            metadata.sizeArray = chunks.sizes.clone();
        } else {
            List<long[]> points = new ArrayList<>();
            long duration = seekMap.getDurationUs();
            long timeUs = 0;
            while (points.isEmpty() || (duration != C.TIME_UNSET && timeUs < duration)) {
                SeekMap.SeekPoints seekPoints = seekMap.getSeekPoints(timeUs);
                long[] last = points.isEmpty() ? null : points.get(points.size() - 1);
                for (com.google.android.exoplayer2.extractor.SeekPoint point
                        : new com.google.android.exoplayer2.extractor.SeekPoint[] {seekPoints.first, seekPoints.second}) {
                    if (last == null || point.timeUs > last[0]) {
                        last = new long[] {point.timeUs, point.position};
                        points.add(last);
                    }
                }
                timeUs = Math.max(timeUs + 100_000, last[0] + 1);
            }
            metadata.offsetArray = new long[points.size()];
            metadata.timeArray = new long[points.size()];
            metadata.sizeArray = new int[points.size()];
            for (int i = 0; i < points.size(); i++) {
                metadata.timeArray[i] = points.get(i)[0];
                metadata.offsetArray[i] = points.get(i)[1];
                long next = i + 1 < points.size() ? points.get(i + 1)[1] : new File(path).length();
                metadata.sizeArray[i] = (int) Math.max(0, next - metadata.offsetArray[i]);
            }
        }
        metadata.flagArray = new int[metadata.offsetArray.length];
        java.util.Arrays.fill(metadata.flagArray, 1);
        metadata.costTime = SystemClock.elapsedRealtime() - start;
        return metadata;
    }

    public void close() {
        path = null;
    }

    private static SeekMap readSeekMap(Uri uri) throws IOException {
        SeekMap[] found = new SeekMap[1];
        ExtractorOutput output = new ExtractorOutput() {
            @Override
            public TrackOutput track(int id, int type) {
                return new DummyTrackOutput();
            }

            @Override
            public void endTracks() {
            }

            @Override
            public void seekMap(SeekMap seekMap) {
                if (found[0] == null || seekMap.isSeekable()) {
                    found[0] = seekMap;
                }
            }
        };
        for (Extractor extractor : new DefaultExtractorsFactory().createExtractors()) {
            long position = 0;
            boolean chosen = false;
            PositionHolder holder = new PositionHolder();
            try {
                while (true) {
                    FileDataSource source = new FileDataSource();
                    long length = source.open(new DataSpec(uri, position, C.LENGTH_UNSET));
                    ExtractorInput input = new DefaultExtractorInput(source, position,
                            length == C.LENGTH_UNSET ? C.LENGTH_UNSET : position + length);
                    try {
                        if (!chosen) {
                            if (!extractor.sniff(input)) {
                                break;
                            }
                            chosen = true;
                            input.resetPeekPosition();
                            extractor.init(output);
                        }
                        int result = Extractor.RESULT_CONTINUE;
                        while (result == Extractor.RESULT_CONTINUE && (found[0] == null || !found[0].isSeekable())) {
                            result = extractor.read(input, holder);
                        }
                        if (result == Extractor.RESULT_SEEK && (found[0] == null || !found[0].isSeekable())) {
                            position = holder.position;
                            continue;
                        }
                        return found[0];
                    } finally {
                        source.close();
                    }
                }
            } catch (IOException e) {
                if (chosen) {
                    throw e;
                }
            } finally {
                extractor.release();
            }
        }
        return found[0];
    }

    /** The index can't be read; the message is the decimal error code. */
    public static class IndexParseException extends Exception {
        public IndexParseException(String code) {
            super(code);
        }
    }
}
