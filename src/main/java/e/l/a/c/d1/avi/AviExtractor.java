/*
 * Parses AVI files for playback. It checks the RIFF/AVI signature, walks the hdrl header list to
 * create a video track and possibly an audio track, finds the movi list, and builds a frame index
 * from IndexCache, an idx1 table or an OpenDML index read by IndexReader. It then reads movi
 * chunks, one per read call, sending video to VideoTrackReader and audio either to
 * AudioSampleReader directly or through AudioTrackState's block framing. The `stage` field carries
 * progress between calls, and its switch falls through, so one call can run from the file header
 * to the index. Seeking is split in two: seek records a target frame and sets seekPending, and the
 * next read call moves to that frame's offset in `index`, while a() can instead load the OpenDML
 * index on a TaskExecutor thread that fills the same index and seekable fields.
 */
package e.l.a.c.d1.avi;

import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import e.l.a.c.Format;
import com.dorverel.transfer.library.player.common.IndexMetadata;

import app.media.kit.library.player.source.cache.IndexCache;
import app.media.kit.library.player.util.NetworkChecker;
import app.media.kit.library.player.source.task.Task;
import app.media.kit.library.player.source.task.TaskExecutor;
import e.l.a.c.ParserException;
import e.l.a.c.d1.Extractor;
import e.l.a.c.d1.ExtractorOutput;
import e.l.a.c.d1.PositionHolder;
import e.l.a.c.d1.SeekMap;
import e.l.a.c.d1.SeekPoint;
import e.l.a.c.d1.TrackOutput;
import e.l.a.c.d1.d;
import e.l.a.c.d1.m;
import e.l.a.c.d1.t.IndexReader;
import e.l.a.c.d1.x.ExtractorHost;
import e.l.a.c.m1.ParsableByteArray;
import e.l.a.c.m1.e0;
import e.l.a.c.m1.o;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import lombok.SneakyThrows;

/**
 * Serves as its own SeekMap: after an index is built it passes itself to output.a, so isSeekable,
 * getSeekPoints and seek read the same index, frameCount and seekable fields that parsing fills.
 */
public class AviExtractor implements Extractor, SeekMap {

    /**
     * Returned by c(); a() sets STATE_INDEXING when it starts the background index load, and a
     * failed load sets it back to STATE_INIT.
     */
    public int state = STATE_INIT;
    public Uri uri;
    /**
     * Recorded by the background task started in a(); a() starts no new task while it is set, and
     * release interrupts it.
     */
    public Thread loadThread;
    /**
     * Created anew by each loadOpenDmlIndex call and closed by release.
     */
    public IndexReader indexLoader;
    public ExtractorOutput output;
    /**
     * May be null; each use either checks it or sits in the download branch of readIndexOrScan,
     * which is reached only when it is non-null. With no host, shouldLoadIndex is false, so the
     * index is built inline during the movi stage.
     */
    public final ExtractorHost extractorHost;

    /**
     * Set once an index has offsets (cache hit, idx1 table or OpenDML load); a() starts the
     * background load only while this is false.
     */
    public boolean seekable = false;
    public int streamCount;                        //number of stream
    /**
     * First set from the avih microseconds-per-frame field, then replaced by the video stream's
     * scale/rate; used to build idx1 times and to step seekTimeUs by one frame per video chunk.
     */
    public long frameDurationUs;                   //per frame duration
    public long durationUs;                        //total video duration
    /**
     * Starts as the avih total-frame count, is capped to the idx1 entry count, and is replaced by
     * the offset count of a cached or OpenDML index; the read stage rejects seek frames outside
     * 0..frameCount-1.
     */
    public int frameCount;                         //number of frames
    /**
     * Points at the movi type tag, so moviStart + 4 is the first chunk in the list; relative idx1
     * offsets are added to this value.
     */
    public long moviStart;                         //position of the movi list type tag
    public boolean openDmlIndex;                   //open dml format or old style index
    /**
     * Set when the movi list would end past input.c; a pending seek then restarts at moviStart + 4
     * instead of using index offsets, and seek() leaves seekFrameIndex unchanged.
     */
    public boolean brokenMovie;                    //is broken movie
    public long indexCostTime;

    /**
     * Each four-byte buffer serves its own phase (sniff and padding, main header and chunk tags,
     * stream headers, chunk headers, movi search), so reads in one phase do not overwrite values
     * another phase is still using.
     */
    public final ParsableByteArray scratchBuffer = new ParsableByteArray(4);
    public final ParsableByteArray headerBuffer = new ParsableByteArray(4);
    public final ParsableByteArray streamBuffer = new ParsableByteArray(4);
    public final ParsableByteArray chunkHeaderBuffer = new ParsableByteArray(4);
    public final ParsableByteArray moviBuffer = new ParsableByteArray(4);
    /**
     * Reused for every video chunk and for every audio chunk handled without AudioTrackState;
     * readToFrameBuffer grows it, and the next such chunk overwrites the bytes handed to the
     * previous reader.
     */
    public final ParsableByteArray frameBuffer = new ParsableByteArray(64 * 1024);

    /**
     * One of STAGE_RIFF..STAGE_READING; the read method returns RESULT_CONTINUE for any larger
     * value and throws for any value below STAGE_RIFF.
     */
    public int stage = STAGE_RIFF;
    /**
     * Parallel arrays indexed by frame number (offsets, sizes, timesUs, flags); a cache hit
     * replaces the whole object, and this object is stored back into IndexCache after the movi
     * stage.
     */
    public IndexTable index = new IndexTable();
    public AudioTrackState audioState;
    public VideoTrackReader videoReader;
    public AudioSampleReader audioReader;
    /**
     * Running sample time: seek sets it to the target, each video chunk adds frameDurationUs
     * before its sample is consumed, and audio samples get the current value. After a seek to
     * 2,000,000 µs at 40,000 µs per frame, the first video sample gets 2,040,000.
     */
    public long seekTimeUs;
    /**
     * seekFrameIndex and seekPending pass a seek from seek() to the next read call, which clears
     * seekPending and positions the input.
     */
    public int seekFrameIndex;
    public boolean seekPending;

    /**
     * Compared with the chunkType value taken from each chunk header and idx1 entry to tell video
     * chunks from audio ones.
     */
    public static final int VIDEO_CHUNK_TAG_DB = e0.a("db");
    public static final int VIDEO_CHUNK_TAG_DC = e0.a("dc");
    public static final int AUDIO_CHUNK_TAG_WB = e0.a("wb");
    public static final int MAX_STREAM_NUMBER = e0.a("2");
    private static final int STATE_INIT = 0;
    private static final int STATE_INDEXING = 2;
    private static final int STAGE_RIFF = 1;
    private static final int STAGE_STREAM = 2;
    private static final int STAGE_MOVI = 3;
    private static final int STAGE_READING = 4;

    /**
     * The host may be null; then neither a background nor a downloaded index is used.
     */
    public AviExtractor(ExtractorHost extractorHost) {
        this.extractorHost = extractorHost;
    }

    /**
     * Sniff: peeks three four-byte words, the "RIFF" tag, the size (only logged, plus 8 for the
     * tag and size words) and the form type. The form type check uses contains, so both "AVI " and
     * "AVIX" pass.
     */
    @Override
    public boolean a(d input) {
        peekFully(input, scratchBuffer, 4);
        String riff = bytesToString(scratchBuffer.a);
        if (!"RIFF".equals(riff)) {
            o.b("b", "parse RIFF error=" + riff);
            return false;
        }
        peekFully(input, scratchBuffer, 4);
        int fileSize = scratchBuffer.e() + 8;
        o.a("b", "pass fileSize=" + fileSize);
        peekFully(input, scratchBuffer, 4);
        String signature = bytesToString(scratchBuffer.a);
        if (!signature.contains("AVI")) {
            o.b("b", "parse signature error=" + signature);
            return false;
        }
        return true;
    }

    @Override
    public void a(ExtractorOutput output) {
        this.output = output;
    }

    /**
     * STAGE_RIFF reads the main header, STAGE_STREAM the stream lists and STAGE_MOVI the movi list
     * and index, each falling through to the next in the same call; the movi stage ends with
     * RESULT_SEEK. Each later call in STAGE_READING first applies a pending seek, which may return
     * RESULT_SEEK, and then handles at most one chunk, returning RESULT_CONTINUE or
     * RESULT_END_OF_INPUT.
     */
    @Override
    @SneakyThrows
    public int a(d input, PositionHolder seekPosition) {
        if (stage > STAGE_READING) {
            return RESULT_CONTINUE;
        }
        switch (stage) {
            case STAGE_RIFF:
                // Kept for the background load in a(), which passes it to loadOpenDmlIndex; a call
                // to a() before this stage has run gives that load a null URI.
                uri = input.b();
                // The 12 bytes are the RIFF tag, the file size and the form type that sniffing
                // already checked.
                input.b(12, false);

                readFully(input, headerBuffer, 4);
                String listTag = bytesToString(headerBuffer.a);
                if (!"LIST".equals(listTag)) {
                    throw new ParserException("Parse header listTag error=" + listTag);
                }
                // The four bytes between the LIST tag and "hdrl" are the list size, which this
                // parse does not use.
                input.b(4, false);

                readFully(input, headerBuffer, 4);
                String hdrlTag = bytesToString(headerBuffer.a);
                if (!"hdrl".equals(hdrlTag)) {
                    throw new ParserException("Parse header hdrl error=" + hdrlTag);
                }

                readFully(input, headerBuffer, 4);
                String avihTag = bytesToString(headerBuffer.a);
                if (!"avih".equals(avihTag)) {
                    throw new ParserException("Parse header avih error=" + avihTag);
                }
                // The avih chunk size is not used; the fields below are read at their fixed
                // positions in the main header.
                input.b(4, false);

                readFully(input, headerBuffer, 4);
                long microSecPerFrame = headerBuffer.e();
                frameDurationUs = microSecPerFrame;
                o.a("b", "pass microSecPerFrame=" + frameDurationUs);
                // Passes the max-bytes-per-second, padding-granularity and flags fields that
                // follow the frame duration.
                input.b(12, false);

                readFully(input, headerBuffer, 4);
                frameCount = headerBuffer.e();
                o.a("b", "pass totalFrames=" + frameCount);

                // Passes the initial-frames field between the total frame count and the stream
                // count.
                input.b(4, false);
                readFully(input, headerBuffer, 4);
                streamCount = headerBuffer.e();
                o.a("b", "pass numOfStream=" + streamCount);

                readFully(input, headerBuffer, 4);
                int suggestedBufferSize = headerBuffer.e();
                o.a("b", "pass suggestedBufferSize=" + suggestedBufferSize);

                readFully(input, headerBuffer, 4);
                int width = headerBuffer.e();
                readFully(input, headerBuffer, 4);
                int height = headerBuffer.e();
                o.a("b", "pass width=" + width + "--height=" + height);

                // Passes the four reserved words that end the avih body, leaving the input at the
                // first stream list.
                input.b(16, false);
                stage = STAGE_STREAM;
                // fall through
            case STAGE_STREAM:
                if (streamCount <= 0) {
                    throw new ParserException("No any available stream=" + streamCount);
                }

                // At most two stream lists are parsed: the first always, and a second when
                // streamCount is 2 or more.
                parseStreamHeader(input);
                if (streamCount >= 2) {
                    parseStreamHeader(input);
                }

                peekFully(input, streamBuffer, 4);
                String data = bytesToString(streamBuffer.a);
                // Tags in this set are passed over as tag, size and body; the body size is rounded
                // up to even as RIFF padding requires, so a size of 37 passes 38 bytes. The loop
                // ends at the first other tag, which is left unread for the movi search.
                while (data.equalsIgnoreCase("JUNK") || data.equalsIgnoreCase("vprp")
                        || data.equalsIgnoreCase("strd") || data.equalsIgnoreCase("strn")
                        || data.equalsIgnoreCase("ISFT")) {
                    o.a("b", "skip-->" + data);

                    input.b(4, false);
                    readFully(input, streamBuffer, 4);
                    int streamSize = streamBuffer.e();
                    if (streamSize % 2 == 1) {
                        streamSize++;
                    }
                    input.b(streamSize, false);
                    peekFully(input, streamBuffer, 4);
                    data = bytesToString(streamBuffer.a);
                }

                // Declares that no more tracks follow, after the one or two parseStreamHeader
                // calls that created them.
                output.endTracks();
                stage = STAGE_MOVI;
                // fall through
            case STAGE_MOVI:
                // A cached IndexTable is looked up by the URI string; the stored value is cast
                // only if it really is an IndexTable.
                Uri loadUri = input.b();
                IndexTable cached = null;
                if (loadUri != null && !TextUtils.isEmpty(loadUri.toString())
                        && IndexCache.getInstance().get(loadUri.toString()) != null) {
                    Object value = IndexCache.INSTANCE.cache.get(loadUri.toString());
                    if (value instanceof IndexTable) {
                        cached = (IndexTable) value;
                    }
                }
                // Cache hit: index and frameCount come from the cached table and reading starts
                // after RESULT_SEEK; the movi list is not searched and seekPosition is not set
                // here. The host gets a different first argument to reportIndexState than on the
                // scan paths.
                if (cached != null && cached.offsets != null && cached.offsets.length != 0) {
                    // The cached large-gap flag is applied to the audio framing state only for
                    // OpenDML files.
                    if (audioState != null && openDmlIndex) {
                        audioState.largeChunkGaps = cached.largeChunkGaps;
                    }

                    seekable = true;
                    frameCount = cached.offsets.length;
                    index = cached;
                    if (output != null) {
                        output.a(this);
                    }
                    stage = STAGE_READING;
                    if (extractorHost != null) {
                        extractorHost.reportIndexState(1, 2);
                    }
                    return RESULT_SEEK;
                }

                // When shouldLoadIndex holds, only the movi list is found here and the index is
                // left to the background load that a() starts; if that search throws,
                // readIndexOrScan builds the index inline instead.
                if (shouldLoadIndex()) {
                    try {
                        findMovi(input);
                        if (output != null) {
                            output.a(this);
                        }
                        stage = STAGE_READING;
                        if (extractorHost != null) {
                            extractorHost.reportIndexState(2, 2);
                        }
                    } catch (Exception e) {
                        readIndexOrScan(input, loadUri);
                    }
                } else {
                    readIndexOrScan(input, loadUri);
                }

                // Stores the current index under the URI whichever path built it, so a later
                // extractor for the same URI takes the cache-hit branch when the stored offsets
                // are non-empty.
                if (loadUri != null && loadUri.toString() != null) {
                    IndexCache.getInstance().cache.put(loadUri.toString(), index);
                }

                // Reading goes on at the first chunk of the movi list, found above.
                if (moviStart > 0) {
                    seekPosition.a = moviStart + 4;
                }
                return RESULT_SEEK;
            case STAGE_READING:
                if (input.d >= input.c) {
                    return RESULT_END_OF_INPUT;
                }

                // A pending seek is consumed once. A frame outside 0..frameCount-1 just returns
                // RESULT_SEEK. A target ahead of input.d by less than 256 KiB is passed over in
                // the stream; otherwise seekPosition gets the target. Example: at 1,000,000 a
                // target of 1,100,000 is 100,000 ahead, under 262,144, and is passed over, while
                // 900,000 gives a negative distance and a seek.
                if (seekPending) {
                    seekPending = false;
                    int frameIndex = seekFrameIndex;
                    if (frameIndex < 0 || frameIndex >= frameCount) {
                        return RESULT_SEEK;
                    }

                    long seekPos;
                    if (brokenMovie || index.offsets == null) {
                        seekPos = moviStart + 4L;
                    } else {
                        seekPos = index.offsets[frameIndex];
                    }

                    long skipDist = seekPos - input.d;
                    if (skipDist >= 0 && skipDist < 256 * 1024) {
                        input.b((int) skipDist, false);
                    } else {
                        seekPosition.a = seekPos;
                        return RESULT_SEEK;
                    }
                }

                // The raw tag is copied into headerBuffer because chunkHeaderBuffer is refilled
                // with the size below, and the skip rules still need the tag bytes.
                readFully(input, chunkHeaderBuffer, 4);
                System.arraycopy(chunkHeaderBuffer.a, 0, headerBuffer.a, 0, 4);

                chunkHeaderBuffer.f(1);
                int streamNumber = chunkHeaderBuffer.o();
                short chunkType = chunkHeaderBuffer.m();
                readFully(input, chunkHeaderBuffer, 4);
                int chunkSize = chunkHeaderBuffer.e();
                // A chunk with size zero or less has no payload to read; when its tag bytes match
                // the checked pair it still advances seekTimeUs by one frame, so later video
                // timestamps stay in step.
                if (chunkSize <= 0) {
                    if (headerBuffer.a[2] == 100 && headerBuffer.a[3] == 99) {
                        seekTimeUs += frameDurationUs;
                    }
                    o.a("b", "chunkType=" + chunkType + "--chunkSize=" + chunkSize);
                    return RESULT_CONTINUE;
                }

                // Labelled so the audio sync path can leave with break chunk and still reach the
                // odd-size padding check at the end.
                chunk:
                if (!(chunkType == VIDEO_CHUNK_TAG_DB || chunkType == VIDEO_CHUNK_TAG_DC)) {
                    // Chunks that are neither video nor a wanted audio chunk go through the skip
                    // rules. streamIndex takes the digits from tag bytes 2 and 3, and leadingIndex
                    // those from bytes 0 and 1, so "ix00" and "00ix" both count as per-stream
                    // index chunks when the digits name an existing stream.
                    if (chunkType != AUDIO_CHUNK_TAG_WB || streamNumber >= MAX_STREAM_NUMBER) {
                        byte[] chunkTag = headerBuffer.a;
                        int streamIndex = parseChunkDigits(chunkTag, 2);
                        boolean skipped = true;
                        // "ix##", "JUNK", "idx1" and "indx" chunks
                        if (chunkTag[0] == 105 && chunkTag[1] == 120 && streamIndex < streamCount
                                || chunkTag[0] == 74 && chunkTag[1] == 85 && chunkTag[2] == 78 && chunkTag[3] == 75
                                || chunkTag[0] == 105 && chunkTag[1] == 100 && chunkTag[2] == 120 && chunkTag[3] == 49
                                || chunkTag[0] == 105 && chunkTag[1] == 110 && chunkTag[2] == 100 && chunkTag[3] == 120) {
                            input.b(chunkSize, false);
                        } else if (chunkTag[0] == 76 && chunkTag[1] == 73 && chunkTag[2] == 83 && chunkTag[3] == 84) {
                            // "LIST": step over the list type only
                            input.b(4, false);
                        } else {
                            int leadingIndex = parseChunkDigits(chunkTag, 0);
                            if (chunkTag[2] == 105 && chunkTag[3] == 120 && leadingIndex < streamCount) {
                                input.b(chunkSize, false);
                            } else if (chunkTag[2] == 119 && chunkTag[3] == 99 && leadingIndex < streamCount) {
                                input.b(56, false);
                            } else if (chunkTag[0] == 82 && chunkTag[1] == 73 && chunkTag[2] == 70 && chunkTag[3] == 70) {
                                // "RIFF"
                                input.b(28, false);
                            } else {
                                skipped = false;
                            }
                        }

                        // A recognised chunk returns right after its skip. An unrecognised one
                        // ends the input if its body would reach input.c; otherwise its whole body
                        // is passed over and the padding rule below applies.
                        if (skipped) {
                            return RESULT_CONTINUE;
                        }
                        if (input.d + chunkSize >= input.c) {
                            return RESULT_END_OF_INPUT;
                        }
                        input.b(chunkSize, false);
                    } else if (audioReader != null && audioState != null) {
                        // Framed audio path. The first two audio chunks are probed: their first
                        // four bytes, fetched by input.a and assembled big-endian, go with
                        // audioState.header to m.a, whose result decides whether the chunk counts
                        // as a full frame.
                        long seekTime = seekTimeUs;
                        AudioTrackState audioState = this.audioState;
                        boolean fullFrame = audioState.probeCount < 2;
                        if (fullFrame) {
                            ++audioState.probeCount;
                            input.a(audioState.scratch.a, 0, 4, false);

                            int headerData = ((audioState.scratch.a[0] & 0xFF) << 24)
                                    | ((audioState.scratch.a[1] & 0xFF) << 16)
                                    | ((audioState.scratch.a[2] & 0xFF) << 8)
                                    | (audioState.scratch.a[3] & 0xFF);
                            boolean isFullFrame = m.a(headerData, audioState.header);
                            Log.i("d", "isFullFrame=" + isFullFrame);
                            fullFrame = isFullFrame;
                        }

                        // fullFrameMode turns true when the second full-frame chunk is counted.
                        // After both probes are used fullFrame stays false, so every later chunk
                        // goes through readChunk if both probes passed and through the block path
                        // below if either failed.
                        if (fullFrame) {
                            ++audioState.fullFrameCount;
                            audioState.readChunk(input, chunkSize, audioReader, seekTime);
                            audioState.fullFrameMode = (audioState.fullFrameCount == 2);
                        } else {
                            if (!audioState.fullFrameMode) {
                                int remaining;
                                // Sync search after a seek or a failed search: the chunk is
                                // scanned byte by byte for a frame header. A candidate matches
                                // when its bits outside 0x1F3FF equal those of lastSyncHeader, or,
                                // before any sync, when m.a gives a frame size equal to blockSize;
                                // a size of -1 never matches. The matched header becomes
                                // lastSyncHeader.
                                if (audioState.needSync) {
                                    audioState.needSync = false;

                                    int blockSize = audioState.blockSize;
                                    input.f = 0;

                                    int searchedBytes = 0;
                                    while (true) {
                                        if (searchedBytes == chunkSize) {
                                            Log.i("d", "searchedBytes=" + searchedBytes + "--chunkSize=" + chunkSize);
                                            break;
                                        }
                                        if (!input.a(audioState.scratch.a, 0, 4, true)) {
                                            throw new EOFException();
                                        }

                                        audioState.scratch.e(0);
                                        int frameHeader = audioState.scratch.c();

                                        boolean matched = (frameHeader & ~0x1F3FF) == (audioState.lastSyncHeader & ~0x1F3FFL);
                                        int frameSize = m.a(frameHeader);
                                        if (audioState.lastSyncHeader == 0 && frameSize == blockSize) {
                                            matched = true;
                                        }
                                        if (matched && frameSize != -1) {
                                            m.a(frameHeader, audioState.header);
                                            audioState.lastSyncHeader = frameHeader;
                                            input.f = 0;
                                            break;
                                        }

                                        searchedBytes++;
                                        input.b(1, false);
                                    }
                                    Log.i("d", "syncSize=" + searchedBytes);
                                    // Bytes scanned before the header are dropped; 3 scanned bytes
                                    // in a 1024-byte chunk leave remaining at 1021.
                                    remaining = chunkSize - searchedBytes;
                                    // If the whole chunk was scanned without a match, needSync
                                    // stays set so the next chunk searches again.
                                    if (remaining <= 0) {
                                        audioState.needSync = true;
                                        break chunk;
                                    }
                                } else {
                                    remaining = chunkSize;
                                }

                                // fill the sample buffer block by block, keeping what is left for the next chunk
                                int buffered = audioState.sampleBuffer.a();
                                int total;
                                // Passes exactly blockSize bytes per consume, topping up bytes
                                // left from the previous chunk first. Example: blockSize 1024, 300
                                // buffered and remaining 2000 give total 2300, so 724 more are
                                // read and the block consumed; remaining becomes 1276 and buffered
                                // 0, the next pass consumes 1024, and 252 are left for the tail
                                // step.
                                while (true) {
                                    total = remaining + buffered;
                                    int blockSize = audioState.blockSize;
                                    if (total < blockSize) {
                                        break;
                                    }
                                    boolean read = input.b(audioState.sampleBuffer.a, buffered, blockSize - buffered, true);

                                    audioState.sampleBuffer.e(0);
                                    audioState.sampleBuffer.d(audioState.blockSize);
                                    if (read) {
                                        audioReader.consume(audioState.sampleBuffer, seekTime);
                                    }
                                    if (buffered > 0) {
                                        remaining = total;
                                    }
                                    remaining -= audioState.blockSize;
                                    buffered = 0;
                                }

                                // A tail shorter than blockSize is stored after any leftover and
                                // sampleBuffer.d gets the new total. Example: 300 buffered and 200
                                // remaining give total 500, so the 200 bytes land at offset 300
                                // and wait for the next chunk.
                                if (remaining > 0) {
                                    input.b(audioState.sampleBuffer.a, buffered, remaining, true);
                                    audioState.sampleBuffer.e(0);
                                    audioState.sampleBuffer.d(total);
                                }
                            } else {
                                audioState.readChunk(input, chunkSize, audioReader, seekTime);
                            }
                        }
                    } else if (audioReader != null) {
                        // Plain audio path: the whole chunk goes through frameBuffer, or the input
                        // ends when its body would pass input.c.
                        if (input.d + chunkSize > input.c) {
                            return RESULT_END_OF_INPUT;
                        }
                        audioReader.consume(readToFrameBuffer(input, chunkSize), seekTimeUs);
                    } else {
                        // Audio with no track, because channel count or sample rate was not
                        // positive, is passed over, even when framing state exists.
                        input.b(chunkSize, false);
                    }
                } else {
                    // seekTimeUs is advanced before consume, so the first video chunk of the
                    // stream is stamped frameDurationUs rather than zero.
                    if (input.d + chunkSize > input.c) {
                        return RESULT_END_OF_INPUT;
                    }
                    seekTimeUs += frameDurationUs;
                    videoReader.consume(readToFrameBuffer(input, chunkSize), seekTimeUs);
                }

                // RIFF pads odd-sized chunks to even length; the byte after the chunk is consumed
                // only when it is zero, so a file that leaves out padding keeps the next tag
                // intact.
                if (chunkSize % 2 == 1) {
                    peekFully(input, scratchBuffer, 1);
                    if (scratchBuffer.a[0] == 0) {
                        input.b(1, false);
                    }
                }
                return RESULT_CONTINUE;
            default:
                throw new IllegalStateException("no such state to read in AviExtractor...");
        }
    }

    /**
     * Resets indexCostTime, closes indexLoader and interrupts a running load thread; exceptions
     * are logged, not thrown. Stage, index and the other parse fields are left as they are.
     */
    @Override
    public void release() {
        indexCostTime = 0;
        try {
            if (indexLoader != null) {
                indexLoader.close();
            }
            if (loadThread != null && !loadThread.isInterrupted()) {
                loadThread.interrupt();
            }
        } catch (Exception e) {
            Log.e("b", "releaseExtractor err=" + e.toString());
        }
    }

    @Override
    public boolean isSeekable() {
        return seekable;
    }

    /**
     * Comes only from a vids header (streamLen × scale / rate), so it stays 0 when no video stream
     * was parsed.
     */
    @Override
    public long getDurationUs() {
        return durationUs;
    }

    /**
     * Without a usable index it returns one point at time 0, offset 0. Otherwise the entry e0.b
     * picks in timesUs is used; when it lies before timeUs and is not frame frameCount - 1, the
     * next entry is added as a second point, otherwise the entry stands alone.
     */
    @Override
    public SeekPoints getSeekPoints(long timeUs) {
        int lookup = frameCount;
        if (seekable && index != null && index.timesUs != null && index.offsets != null) {
            int index = e0.b(this.index.timesUs, timeUs, true, true);
            SeekPoint firstPoint = new SeekPoint(this.index.timesUs[index], this.index.offsets[index]);
            if (firstPoint.a < timeUs) {
                if (index != lookup - 1) {
                    SeekPoint secondPoint = new SeekPoint(this.index.timesUs[index + 1], this.index.offsets[index + 1]);
                    return new SeekPoints(firstPoint, secondPoint);
                }
            }
            return new SeekPoints(firstPoint);
        }

        return new SeekPoints(new SeekPoint(0, 0));
    }

    /**
     * The position argument is unused; the byte position comes from index.offsets when the next
     * read call handles seekPending. The audio framing state is reset either way: sample buffer
     * emptied, a new sync search required, pendingSize cleared and sampleTimeUs set to the target.
     */
    @Override
    public void seek(long position, long timeUs) {
        if (stage == STAGE_READING) {
            seekTimeUs = timeUs;
            if (!brokenMovie) {
                int lookup = -1;
                // Key-frame search on flags bit 1: first backward from the entry e0.b picks, then
                // forward from the one e0.a picks, and frame 0 when neither finds one. Example:
                // flags 1,0,0,1,0 with the backward lookup at 4 walk back to 3.
                if (index != null && index.timesUs != null && index.flags != null) {
                    lookup = e0.b(index.timesUs, timeUs, true, false);
                    while (lookup >= 0 && (index.flags[lookup] & 1) == 0) {
                        lookup--;
                    }

                    if (lookup == -1) {
                        lookup = e0.a(index.timesUs, timeUs, true, false);
                        while (lookup < index.timesUs.length && (index.flags[lookup] & 1) == 0) {
                            lookup++;
                        }

                        if (lookup >= index.timesUs.length) {
                            lookup = -1;
                        }
                    }
                }

                // With a broken movie, or before STAGE_READING, seekFrameIndex keeps its previous
                // value.
                seekFrameIndex = lookup == -1 ? 0 : lookup;
            }
        }

        // Set in every stage; it is acted on once the read stage runs.
        seekPending = true;
        if (audioState != null) {
            if (audioState.sampleBuffer != null) {
                audioState.sampleBuffer.e(0);
                audioState.sampleBuffer.d(0);
            }

            audioState.needSync = true;
            audioState.pendingSize = 0;
            audioState.sampleTimeUs = timeUs;
        }
    }

    /**
     * Reports the indexing state set by a() and reset by the load failure paths.
     */
    @Override
    public int c() {
        return state;
    }

    /**
     * Starts the OpenDML index load on a TaskExecutor thread while no thread is recorded and no
     * index exists. The task records its thread for release, loads from the URI saved in the RIFF
     * stage, and passes the elapsed milliseconds as a string to output.a(1, ...); a failed load
     * returns state to STATE_INIT.
     */
    @Override
    public void a() {
        if (loadThread == null && !seekable) {
            if (shouldLoadIndex()) {
                state = AviExtractor.STATE_INDEXING;
                TaskExecutor.execute(new Task() {
                    @Override
                    public void run() {
                        loadThread = Thread.currentThread();
                        try {
                            long startTime = SystemClock.elapsedRealtime();
                            loadOpenDmlIndex(uri);
                            long endTime = SystemClock.elapsedRealtime();
                            if (output != null) {
                                output.a(1, String.valueOf(endTime - startTime));
                            }
                        } catch (IOException e) {
                            state = AviExtractor.STATE_INIT;
                            o.b("b", "load index error=" + e.toString());
                        }
                    }
                });
            }
        }
    }

    /**
     * Reads one stream list. A chunk other than LIST is passed over by its size and yields no
     * track; a LIST must hold strl then strh, or ParserException is thrown. The vids branch
     * creates output.track(0, 2) and sets the video reader, duration and frame duration; the auds
     * branch may create output.track(1, 1) and the audio framing state; other types read nothing
     * further.
     */
    public final void parseStreamHeader(d input) throws ParserException {
        TrackHeader header = new TrackHeader();

        readFully(input, streamBuffer, 4);
        String listStrl = bytesToString(streamBuffer.a);

        readFully(input, streamBuffer, 4);
        int listSize = streamBuffer.e();

        if (!"LIST".equals(listStrl)) {
            input.b(listSize, false);
            header = null;
        } else {
            readFully(input, streamBuffer, 4);
            String listStrh = bytesToString(streamBuffer.a);
            if (!"strl".equals(listStrh)) {
                throw new ParserException("Parse stream strl error=" + listStrh);
            }

            readFully(input, streamBuffer, 4);
            String strhTag = bytesToString(streamBuffer.a);
            if (!"strh".equals(strhTag)) {
                throw new ParserException("Parse stream strh error=" + strhTag);
            }

            readFully(input, streamBuffer, 4);
            int strhSize = streamBuffer.e();

            readFully(input, streamBuffer, 4);
            String streamType = bytesToString(streamBuffer.a);
            header.listSize = listSize;
            header.headerSize = strhSize;
            header.type = streamType;
        }

        if (header != null) {
            // The reads here use 36 bytes counted from the strh type (type, handler, 12 passed
            // bytes, scale, rate, start, length), so strhSize - 36 passes the rest; a 56-byte strh
            // leaves 20.
            if ("vids".equalsIgnoreCase(header.type)) {
                int strhSize = header.headerSize;
                int strlSize = header.listSize;
                readFully(input, streamBuffer, 4);
                String fourcc = bytesToString(streamBuffer.a);
                o.a("b", "pass cvid=" + fourcc);

                // Passes the flags, priority/language and initial-frames fields that come before
                // scale and rate.
                input.b(12, false);
                readFully(input, streamBuffer, 4);
                int scale = streamBuffer.e();
                readFully(input, streamBuffer, 4);
                int rate = streamBuffer.e();
                o.a("b", "pass scale=" + scale + "--rate=" + rate);

                input.b(4, false);
                readFully(input, streamBuffer, 4);
                int streamLen = streamBuffer.e();
                o.a("b", "pass streamLen=" + streamLen);

                input.b(strhSize - 36, false);
                readFully(input, streamBuffer, 4);
                String strfTag = bytesToString(streamBuffer.a);
                if (!"strf".equals(strfTag)) {
                    throw new ParserException("Parse stream strf error=" + strfTag);
                }
                readFully(input, streamBuffer, 4);
                int strfSize = streamBuffer.e();
                readFully(input, streamBuffer, 4);
                int biSize = streamBuffer.e();
                o.a("b", "biSize=" + biSize);
                readFully(input, streamBuffer, 4);
                int biWidth = streamBuffer.e();
                readFully(input, streamBuffer, 4);
                int biHeight = streamBuffer.e();
                o.a("b", "pass biWidth=" + biWidth + "--biHeight=" + biHeight);

                readFully(input, streamBuffer, 2);
                short biPlanes = streamBuffer.g();
                readFully(input, streamBuffer, 2);
                short bitCount = streamBuffer.g();
                o.a("b", "pass biPlanes=" + biPlanes + "--bitCount=" + bitCount);
                // The reads above use 16 bytes of the strf body, so strfSize - 16 passes the rest
                // of the bitmap header and any codec extra data.
                input.b(strfSize - 16, false);

                // An "indx" chunk right after strf marks an OpenDML file and later sends indexing
                // to loadOpenDmlIndex.
                peekFully(input, streamBuffer, 4);
                String indx = bytesToString(streamBuffer.a);
                if ("indx".equalsIgnoreCase(indx)) {
                    openDmlIndex = true;
                    o.a("b", "is index2.0=" + indx);
                }

                // The strl list size covers the "strl" type (4), the strh and strf tag-and-size
                // headers (16) and both bodies, so what is passed here is every later chunk in the
                // list. Example: strlSize 4244, strhSize 56 and strfSize 40 pass 4128 bytes.
                input.b((strlSize - strfSize - strhSize) - 20, false);

                // Unsupported fourcc codes fail here, before the MIME mapping; a supported code
                // the mapping below does not list fails with IllegalArgumentException. Only "mpg1"
                // is matched case-sensitively.
                if (!VideoTrackReader.isSupported(fourcc)) {
                    throw new ChunkReader.UnsupportedMimeException("don't support mimeType-->" + fourcc);
                }

                String mimeType = null;
                if (fourcc.length() != 0) {
                    if (VideoTrackReader.isMpeg4(fourcc)) {
                        mimeType = "video/mp4v-es";
                    } else if ("H264".equalsIgnoreCase(fourcc) || "X264".equalsIgnoreCase(fourcc)) {
                        mimeType = "video/avc";
                    } else if ("MJPG".equalsIgnoreCase(fourcc) || "GPJM".equalsIgnoreCase(fourcc)) {
                        mimeType = "video/mjpeg";
                    } else if ("H263".equalsIgnoreCase(fourcc)) {
                        mimeType = "video/3gpp";
                    } else if ("dvsd".equalsIgnoreCase(fourcc)) {
                        mimeType = "video/dvsd";
                    } else if ("mp42".equalsIgnoreCase(fourcc)) {
                        mimeType = "video/mp42";
                    } else if ("mp43".equalsIgnoreCase(fourcc) || "div3".equalsIgnoreCase(fourcc)
                            || "div4".equalsIgnoreCase(fourcc) || "3vid".equalsIgnoreCase(fourcc)) {
                        mimeType = "video/mp43";
                    } else if ("cvid".equalsIgnoreCase(fourcc)) {
                        mimeType = "video/cvid";
                    } else if ("mpng".equalsIgnoreCase(fourcc)) {
                        mimeType = "video/mpng";
                    } else if ("iv50".equalsIgnoreCase(fourcc)) {
                        mimeType = "video/iv50";
                    } else if ("msvc".equalsIgnoreCase(fourcc) || "CRAM".equalsIgnoreCase(fourcc)) {
                        mimeType = "video/msvc";
                    } else if ("cuvc".equalsIgnoreCase(fourcc)) {
                        mimeType = "video/cuvc";
                    } else if ("tscc".equalsIgnoreCase(fourcc)) {
                        mimeType = "video/tscc";
                    } else if ("MRLE".equalsIgnoreCase(fourcc) || "RLE ".equalsIgnoreCase(fourcc)) {
                        mimeType = "video/mrle";
                    } else if ("VP80".equalsIgnoreCase(fourcc)) {
                        mimeType = "video/x-vnd.on2.vp8";
                    } else if ("MPEG".equalsIgnoreCase(fourcc) || "mpg1".equals(fourcc)) {
                        mimeType = "video/mpeg";
                    } else if ("mpg2".equalsIgnoreCase(fourcc)) {
                        mimeType = "video/mpeg2";
                    } else if ("FLV1".equalsIgnoreCase(fourcc)) {
                        mimeType = "video/flv";
                    } else if ("WMV1".equalsIgnoreCase(fourcc)) {
                        mimeType = "video/wmv1";
                    }
                }

                if (mimeType == null || mimeType.length() == 0) {
                    throw new IllegalArgumentException("mimeType is null...");
                }

                o.a("b", "mimeType=" + mimeType);

                // 25 fps is used only when scale or rate is not positive; scale 1001 and rate
                // 30000 give about 29.97.
                float frameRate = 25;
                if (scale > 0 && rate > 0) {
                    frameRate = (float) rate / scale;
                }

                ArrayList<byte[]> codecData = null;
                // For tscc the bit count is passed as two big-endian bytes, so 24 bits become
                // 0x00, 0x18.
                if ("tscc".equalsIgnoreCase(fourcc)) {
                    codecData = new ArrayList<>();
                    codecData.add(new byte[]{
                            (byte) (((bitCount) >> 8) & 0xff),
                            (byte) (((bitCount) & 0xff))
                    });
                }

                TrackOutput trackOutput = output.track(0, 2);
                Format videoFormat = Format.a(null, mimeType, null, Format.NO_VALUE,
                        Format.NO_VALUE, biWidth, biHeight, frameRate, codecData, Format.NO_VALUE,
                        1f, null);
                videoFormat = videoFormat.a(input.b());
                trackOutput.a(videoFormat);
                output.b(videoFormat);
                this.videoReader = new VideoTrackReader(trackOutput, fourcc);
                // Example: scale 1001 and rate 30000 give 0.0333667 s per frame, so
                // frameDurationUs is about 33366 and a 9000-frame stream lasts about 300.3 s.
                float frameDuration = (float) scale / rate;
                durationUs = (long) (streamLen * frameDuration * 1E06F);
                frameDurationUs = (long) (frameDuration * 1E06F);
            } else if ("auds".equalsIgnoreCase(header.type)) {
                int strhSize = header.headerSize;
                int strlSize = header.listSize;
                readFully(input, streamBuffer, 4);
                byte[] cvidBytes = streamBuffer.a;
                String audioCvid = "";
                if (cvidBytes != null && cvidBytes.length >= 1) {
                    StringBuilder stringBuilder = new StringBuilder();
                    for (byte b : cvidBytes) {
                        int v = b & 0xff;
                        if ( v < 16) {
                            stringBuilder.append("0");
                        }

                        stringBuilder.append(Integer.toHexString(v));
                    }
                    audioCvid = stringBuilder.toString();
                } else {
                    throw new IllegalArgumentException("this byteArray must not be null or empty");
                }
                o.a("b", "pass audioCvid=" + audioCvid.toLowerCase());

                input.b(12, false);
                readFully(input, streamBuffer, 4);
                int audioScale = streamBuffer.e();
                readFully(input, streamBuffer, 4);
                int audioRate = streamBuffer.e();
                o.a("b", "pass audioScale=" + audioScale + "--audioRate=" + audioRate);

                input.b(8, false);
                // The 8 bytes after rate are start and length, giving the same 36 consumed strh
                // bytes as the video branch.
                input.b(strhSize - 36, false);
                readFully(input, streamBuffer, 4);
                String audioStrf = bytesToString(streamBuffer.a);
                if (!"strf".equals(audioStrf)) {
                    throw new ParserException("Parse stream audioStrf error=" + audioStrf);
                }

                // These reads cover the 16-byte base wave format: tag, channels, sample rate,
                // average bytes per second (passed), block align and bits per sample.
                readFully(input, streamBuffer, 4);
                int strfSize = streamBuffer.e();
                readFully(input, streamBuffer, 2);
                short codecTag = streamBuffer.g();
                o.a("b", "codec tag=" + codecTag);

                readFully(input, streamBuffer, 2);
                short channelCount = streamBuffer.g();
                o.a("b", "pass channelCount=" + channelCount);
                readFully(input, streamBuffer, 4);
                int sampleRate = streamBuffer.e();
                o.a("b", "pass sampleRate=" + sampleRate);

                input.b(4, false);
                readFully(input, streamBuffer, 2);
                short blockAlign = streamBuffer.g();
                o.a("b", "blockAlign=" + blockAlign);
                readFully(input, streamBuffer, 2);
                short bitsPerSample = streamBuffer.g();
                o.a("b", "codec bitsPerSample=" + bitsPerSample);

                int extraReducedSize = 0;
                // Codecs accepted by AudioTrackState.needsFrameSync get framing state: 10
                // extension bytes go into scratch, blockSize is taken from them, 4 more bytes are
                // passed, and those 14 bytes are counted so the general strf skip below does not
                // pass them twice. sampleBuffer holds one block.
                if (AudioTrackState.needsFrameSync(codecTag)) {
                    this.audioState = new AudioTrackState();

                    input.b(this.audioState.scratch.a, 0, 10, false);
                    Log.i("d","cbSize=" + audioState.scratch.g());
                    audioState.scratch.g();
                    audioState.scratch.e();

                    this.audioState.blockSize = this.audioState.scratch.g();
                    Log.i("d", "blockSize=" + this.audioState.blockSize);
                    input.b(4, false);

                    this.audioState.scratch.e(0);
                    this.audioState.sampleBuffer = new ParsableByteArray(this.audioState.blockSize);
                    this.audioState.sampleBuffer.d(0);
                    extraReducedSize += 14;
                }

                // Example: strfSize 30 with framing gives 30 - 16 - 14 = 0 bytes to pass, and
                // strfSize 18 without framing passes 2; a negative result passes nothing.
                extraReducedSize = strfSize - 16 - extraReducedSize;
                if (extraReducedSize > 0) {
                    input.b(extraReducedSize, false);
                }

                // Same list arithmetic as in the video branch.
                input.b((strlSize - strhSize - strfSize) - 20, false);
                String mimeType = "audio/raw";
                // Maps the wave format tag to a MIME type; an unlisted tag leaves "" and fails
                // below, except 254, which maps to "none".
                if (codecTag == 1 || codecTag == 3) {
                    mimeType = "audio/raw";
                } else if (codecTag != 2) {
                    if (codecTag != 6 && codecTag != 7) {
                        if (codecTag != 17) {
                            if (codecTag != 34) {
                                if (codecTag != 80 && codecTag != 85) {
                                    if (codecTag != 8192) {
                                        if (codecTag != 28781) {
                                            // codecTag is a short, so tag 0xFFFE is held as -2 and
                                            // is matched only after masking to 16 bits.
                                            if ((codecTag & 0xFFFF) == 65534) {
                                                mimeType = "audio/raw";
                                            } else if (codecTag == 254) {
                                                mimeType = "none";
                                            } else if (codecTag != 255) {
                                                if (codecTag != 352) {
                                                    if (codecTag != 353) {
                                                        mimeType = "";
                                                    } else {
                                                        mimeType = "audio/wmav2";
                                                    }
                                                } else {
                                                    mimeType = "audio/wmav1";
                                                }
                                            } else {
                                                mimeType = "audio/mp4a-latm";
                                            }
                                        } else {
                                            mimeType = "audio/mp4a-latm";
                                        }
                                    } else {
                                        mimeType = "audio/ac3";
                                    }
                                } else {
                                    mimeType = "audio/mpeg";
                                }
                            } else {
                                mimeType = "audio/true_speech";
                            }
                        } else {
                            mimeType = "audio/adpcm-ima-wav";
                        }
                    } else {
                        mimeType = codecTag == 6 ? "audio/g711-alaw" : "audio/g711-mlaw";
                    }
                } else {
                    mimeType = "audio/adpcm_ms";
                }

                if (mimeType.length() == 0) {
                    throw new IllegalArgumentException("audio mimeType is null, tag=" + codecTag
                            + "--bitsPerSample=" + bitsPerSample);
                }

                // pcmEncoding stays 0 for compressed codecs and for tag 3 with other than 32 bits
                // per sample.
                int pcmEncoding = 0;
                if (codecTag == 1) {
                    pcmEncoding = e0.b(bitsPerSample);
                } else if (codecTag == 3) {
                    if (bitsPerSample == 32) {
                        pcmEncoding = 4;
                    }
                } else if ((codecTag & 0xFFFF) == 65534) {
                    pcmEncoding = e0.b(bitsPerSample);
                } else if (codecTag == 6 || codecTag == 7) {
                    // a-law and mu-law are told by their MIME types; the decoder outputs 16-bit PCM
                    pcmEncoding = 2;
                }

                // The audio track and reader are created only for a positive channel count and
                // sample rate; otherwise audioReader stays null and audio chunks are passed over
                // in the read stage.
                if (channelCount > 0 && sampleRate > 0) {
                    ArrayList<byte[]> codecData = null;
                    // Codec extra data: tag 17 gets bitsPerSample as two big-endian bytes, tag 255
                    // the array from e.l.a.c.m1.g.a for sample rate and channel count, and tags
                    // 352 and 353 a 4-byte and a 10-byte array filled through r.a.a.a.a_2.a.
                    if (255 == codecTag || 17 == codecTag || 353 == codecTag
                            || 352 == codecTag) {
                        codecData = new ArrayList<>();
                        byte[] extraData = null;
                        if (codecTag != 17) {
                            if (codecTag != 255) {
                                if (codecTag != 352 && codecTag != 353) {
                                    extraData = null;
                                } else {
                                    if (352 == codecTag) {
                                        extraData = new byte[4];
                                        r.a.a.a.a_2.a(extraData, 0, (short) 0);
                                        r.a.a.a.a_2.a(extraData, 2, (short) 1);
                                    } else {
                                        extraData = new byte[10];
                                        extraData[0] = (byte) 0;
                                        extraData[1] = (byte) 0;
                                        extraData[2] = (byte) 0;
                                        extraData[3] = (byte) 0;
                                        r.a.a.a.a_2.a(extraData, 4, (short) 1);
                                    }
                                }
                            } else {
                                extraData = e.l.a.c.m1.g.a(sampleRate, channelCount);
                            }
                        } else {
                            extraData = new byte[]{
                                    (byte) (((bitsPerSample) >> 8) & 0xff),
                                    (byte) (((bitsPerSample) & 0xff))
                            };
                        }

                        // Tags 352 and 353 also get a second entry, a 4-byte array built from
                        // blockAlign.
                        codecData.add(extraData);
                        if (352 == codecTag || 353 == codecTag) {
                            byte[] wmaBlockAlign = new byte[4];
                            r.a.a.a.a_2.a(wmaBlockAlign, 0, (int) blockAlign);
                            codecData.add(wmaBlockAlign);
                        }
                    }

                    TrackOutput trackOutput = output.track(1, 1);
                    Format audioFormat = Format.a(null, mimeType, null, Format.NO_VALUE,
                            Format.NO_VALUE, channelCount, sampleRate, pcmEncoding,
                            codecData, null, 0, null);
                    trackOutput.a(audioFormat);
                    this.audioReader = new AudioSampleReader(trackOutput);
                }
            }
        }
    }

    /**
     * Walks top-level chunks until a LIST of type "movi" and returns that list's size, which
     * includes the 4-byte type. Other chunks are passed by their size, other lists by size - 4
     * because their type was already read; a LIST INFO of size 1000 passes 996 more bytes.
     */
    public final int findMovi(d input) {
        String movieList = "";
        int sizeValue = 0;
        while (!"movi".equals(movieList)) {
            readFully(input, moviBuffer, 4);
            movieList = bytesToString(moviBuffer.a);
            o.a("b", "movieLIST=" + movieList);
            readFully(input, moviBuffer, 4);
            sizeValue = moviBuffer.e();
            if (!"LIST".equals(movieList)) {
                input.b(sizeValue, false);
            } else {
                readFully(input, moviBuffer, 4);
                String tempTag = bytesToString(moviBuffer.a);
                o.a("b", "tempTag=" + tempTag);
                if (!"movi".equals(tempTag)) {
                    sizeValue -= 4;
                    input.b(sizeValue, false);
                } else {
                    // moviStart lies 4 bytes before input.d, which now follows the movi type just
                    // read.
                    moviStart = input.d - 4;
                    movieList = tempTag;
                }
            }
        }

        return sizeValue;
    }

    /**
     * Chooses a downloaded OpenDML index when there is a host with index download enabled, the
     * network is connected, the URI has a path and e0.b accepts it; otherwise builds the index
     * locally. Locally, OpenDML files use loadOpenDmlIndex and older files read the idx1 chunk
     * after the movi list. It returns true whenever it returns; failures come out as exceptions.
     */
    public final boolean readIndexOrScan(d input, Uri loadUri) throws IOException {
        boolean hasRead = false;
        if (extractorHost == null || !extractorHost.isIndexDownloadEnabled() || !NetworkChecker.isConnected()
                || loadUri == null || TextUtils.isEmpty(loadUri.getPath()) || !e0.b(loadUri)) {
            if (openDmlIndex) {
                loadOpenDmlIndex(loadUri);
            } else {
                int moviSize = findMovi(input);
                // A movi list running past input.c marks a broken movie: an Unseekable map with
                // the known duration goes to the output, no idx1 is read, and reading starts in
                // the chunks.
                if (input.c < (moviStart + moviSize)) {
                    o.a("b", "is broken movie");
                    this.output.a(new Unseekable(durationUs, 0L));
                    brokenMovie = true;

                    hasRead = true;
                    stage = STAGE_READING;
                }

                // idx1 follows the movi list; moviSize - 4 is left to pass because the movi type
                // counted in the size is already read. How the input gets there depends on e0.b
                // for the current URI.
                if (!hasRead) {
                    Uri currentLoadUri = input.b();
                    if (currentLoadUri != null && !e0.b(currentLoadUri)) {
                        input.b(moviSize - 4, false);
                    } else {
                        long position = input.d + moviSize - 4;
                        input.a(position);
                        input.d = position;
                        input.c();
                    }

                    readFully(input, moviBuffer, 4);
                    String indexLIST = bytesToString(moviBuffer.a);
                    if (!"idx1".equals(indexLIST)) {
                        throw new ParserException("Parse index indexLIST error=" + indexLIST
                                + "--index20=" + openDmlIndex);
                    }

                    readFully(input, moviBuffer, 4);
                    int indexSize = moviBuffer.e();
                    // A size that is negative or larger than what is left before input.c is
                    // rejected before the buffer is allocated.
                    if (indexSize < 0 || indexSize > input.c - input.d) {
                        throw new ParserException("Parse index indexSize error=" + indexSize);
                    }

                    ParsableByteArray indexBuffer = new ParsableByteArray(indexSize);
                    readFully(input, indexBuffer, indexSize);

                    // Each idx1 entry has 16 bytes: chunk id, flags, offset and size. frameCount
                    // is lowered to the entry count when it is larger or negative, the arrays are
                    // sized to it, and video entries beyond it are passed.
                    int entryCount = indexSize / 16;
                    if (frameCount < 0 || frameCount > entryCount) {
                        frameCount = entryCount;
                    }

                    this.index.offsets = new long[frameCount];
                    this.index.sizes = new int[frameCount];
                    this.index.timesUs = new long[frameCount];
                    this.index.flags = new int[frameCount];

                    boolean firstChunk = true;
                    int bytesHasRead = 0;
                    int frameNum = 0;
                    long prefixOffset = moviStart;
                    while (bytesHasRead + 16 <= indexSize) {
                        indexBuffer.f(2);
                        short chunkType = indexBuffer.m();
                        // Only video entries fill the arrays; other entries pass their remaining
                        // 12 bytes.
                        if (!(chunkType == VIDEO_CHUNK_TAG_DB || chunkType == VIDEO_CHUNK_TAG_DC)) {
                            indexBuffer.f(12);
                        } else if (frameNum >= frameCount) {
                            indexBuffer.f(12);
                        } else {
                            int flags = indexBuffer.o();
                            indexBuffer.f(3);
                            int offset = indexBuffer.e();
                            int size = indexBuffer.e();

                            // idx1 offsets are either relative to the movi type tag or absolute.
                            // If the first video entry equals moviStart + 4 they are taken as
                            // absolute; otherwise moviStart is added. Example: moviStart 2048 and
                            // a first offset of 4 give 2052, while a first offset of 2052 is kept.
                            if (firstChunk) {
                                if (offset == (moviStart + 4L)) {
                                    prefixOffset = 0;
                                }
                                firstChunk = false;
                            }

                            this.index.sizes[frameNum] = size;
                            this.index.offsets[frameNum] = offset + prefixOffset;
                            // Times assume a constant frame rate: at 40,000 µs per frame, frame 25
                            // gets 1,000,000 µs.
                            this.index.timesUs[frameNum] = frameDurationUs * frameNum;
                            // Flag bit 0x10 becomes 1 in index.flags, which seek uses to find key
                            // frames.
                            this.index.flags[frameNum] = ((flags & 0x10) > 0) ? 1 : 0;//is key
                            frameNum++;
                        }

                        bytesHasRead += 16;
                    }

                    this.seekable = true;
                    o.a("b", "bytesHasRead=" + bytesHasRead + "--indexLen=" + indexSize);
                }
                if (output != null) {
                    output.a(this);
                }
                stage = STAGE_READING;
            }

            // Only the idx1 paths report here; a local OpenDML load reports nothing.
            if (extractorHost != null && !openDmlIndex) {//old style index has read metadata...
                extractorHost.reportIndexState(2, 2);
            }
        } else {
            // Download path: the host gets the cost time measured by the load.
            loadOpenDmlIndex(loadUri);
            extractorHost.setIndexCostTime(indexCostTime);
            extractorHost.reportIndexState(3, 2);
        }

        return true;
    }

    /**
     * Both helpers do nothing for a null input or buffer; otherwise they fill the first size bytes
     * of buffer.a and call e(0) on it. size must not exceed the array length, which is 4 for every
     * caller but the idx1 buffer. peekFully calls input.a and readFully calls input.b, each with
     * false as the last argument.
     */
    public final void peekFully(d input, ParsableByteArray buffer, int size) {
        if (input == null || buffer == null) {
            return;
        }

        input.a(buffer.a, 0, size, false);
        buffer.e(0);
    }

    public final void readFully(d input, ParsableByteArray buffer, int size) {
        if (input == null || buffer == null) {
            return;
        }

        input.b(buffer.a, 0, size, false);
        buffer.e(0);
    }

    /**
     * Works on bytes index and index + 1: bytes 48 and 55 give 0 * 10 + 7 = 7. Any byte outside
     * 48..57 gives 100, which callers compare with streamCount.
     */
    public final int parseChunkDigits(byte[] byteArray, int index) {
        if ((byteArray[index] < 48 || byteArray[index] > 57)
                || (byteArray[index + 1] < 48 || byteArray[index + 1] > 57)) {
            return 100;
        }

        return (byteArray[index] - 48) * 10 + byteArray[index + 1] - 48;
    }

    /**
     * Decodes the whole array as UTF-8, so a four-byte buffer gives a four-character tag such as
     * "LIST"; null or empty gives "".
     */
    public final String bytesToString(byte[] byteArray) {
        if (byteArray == null || byteArray.length == 0) {
            return "";
        }

        return new String(byteArray, Charset.forName("UTF-8"));
    }

    /**
     * Opens IndexReader on the URI path, with the host's context, options and callback when a host
     * exists, and copies offsets, times and flags from the metadata into index; sizes are not
     * copied. Any failure, a null URI included, sets state to STATE_INIT and is rethrown as
     * IOException.
     */
    public final boolean loadOpenDmlIndex(Uri sourceUri) throws IOException {
        try {
            long startTime = System.currentTimeMillis();
            indexLoader = new IndexReader();
            if (extractorHost != null) {
                indexLoader.open(sourceUri.getPath(), extractorHost.getReaderContext(),
                        extractorHost.getReaderOptions(), extractorHost.getReaderCallback());
            } else {
                indexLoader.open(sourceUri.getPath());
            }

            IndexMetadata metadata = indexLoader.readIndex(2, 0, false);
            if (output != null) {
                output.a(this);
            }

            indexCostTime = metadata.costTime;
            frameCount = metadata.offsetArray.length;
            index.offsets = metadata.offsetArray;
            index.timesUs = metadata.timeArray;
            index.flags = metadata.flagArray;
            Log.e("b", "pass openDML index, time=" + (System.currentTimeMillis() - startTime));
            seekable = true;
            stage = STAGE_READING;

            // With audio framing state, the gaps between the first four index entries (next offset
            // minus offset minus size) are counted when 9 bytes or less, and missing entries count
            // as Long.MAX_VALUE. Non-OpenDML files set largeChunkGaps; for OpenDML, two or more
            // small gaps clear it. Example: offsets 1000, 1508, 2016 and sizes 500, 500 give gaps
            // 8 and 8, so largeChunkGaps is false.
            if (audioState != null) {
                // gaps between the first chunks
                long space1 = metadata.offsetArray.length > 1
                        ? metadata.offsetArray[1] - metadata.offsetArray[0] - metadata.sizeArray[0] : Long.MAX_VALUE;
                long space2 = metadata.offsetArray.length > 2
                        ? metadata.offsetArray[2] - metadata.offsetArray[1] - metadata.sizeArray[1] : Long.MAX_VALUE;
                long space3 = metadata.offsetArray.length > 3
                        ? metadata.offsetArray[3] - metadata.offsetArray[2] - metadata.sizeArray[2] : Long.MAX_VALUE;
                int matched = 0;
                if (space1 <= 9) {
                    matched++;
                }

                if (space2 <= 9) {
                    matched++;
                }

                if (space3 <= 9) {
                    matched++;
                }

                if (!openDmlIndex) {
                    audioState.largeChunkGaps = true;
                } else {
                    boolean dts = matched >= 2;
                    audioState.largeChunkGaps = !dts;
                    index.largeChunkGaps = !dts;
                }
            }
        } catch (Exception e) {
            state = STATE_INIT;
            o.b("b", "loadIndex error=" + e.toString());
            throw new IOException("loadIndex error=" + e.toString());
        }

        return true;
    }

    /**
     * True only with a host whose index mode is 0, no OpenDML index seen so far and an output set;
     * it selects background indexing in a() and the movi-only search in the read stage.
     */
    public final boolean shouldLoadIndex() {
        return extractorHost != null && extractorHost.getIndexMode() == 0
                && !openDmlIndex && output != null;
    }

    /**
     * Grows the buffer to the larger of 1.2 times its capacity and size, dropping old bytes, so
     * 65536 and a 70000-byte chunk give 78643. It then calls d(size) and fills size bytes from the
     * input; the result is frameBuffer itself.
     */
    public final ParsableByteArray readToFrameBuffer(d input, int size) {
        if (size > frameBuffer.a.length) {
            int used = Math.max((int) (frameBuffer.a.length * 1.2), size);
            frameBuffer.a = new byte[used];
            frameBuffer.c = 0;
            frameBuffer.b = 0;
        } else {
            frameBuffer.e(0);
        }

        frameBuffer.d(size);
        input.b(frameBuffer.a, 0, size, false);
        return frameBuffer;
    }
}
