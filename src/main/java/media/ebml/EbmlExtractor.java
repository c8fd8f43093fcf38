/*
 * Parses EBML elements for one track, either from a prebuilt index file or by scanning an
 * in-memory byte buffer. loadIndex is the entry point: when the host allows it and the URI is a
 * local file, it may wait on lock, which notifyWaiters releases. It then reads IndexMetadata and
 * hands it to the listener. If no usable index is obtained, or the index path is not taken, it
 * calls parseFrom, but only once ready is set. parseFrom walks buffer element by element and
 * reports ids, sizes and integer values to listener, which is cast to EbmlEvents.EbmlEventSink at
 * every callback.
 */
package media.ebml;

import android.net.Uri;
import android.text.TextUtils;

import com.dorverel.transfer.library.player.common.IndexMetadata;

import app.gen.support.text.StringBuilderHelper;
import app.media.kit.library.player.util.NetworkChecker;
import e.l.a.c.ParserException;
import e.l.a.c.d1.t.IndexReader;
import e.l.a.c.d1.x.ExtractorHost;
import lib.media.player.core.extractor.ExtractorInput;
import lib.media.player.core.util.ParsableByteArray;
import lib.media.player.core.util.UriUtil;

import java.util.ArrayDeque;

public final class EbmlExtractor implements Extractor {

    /**
     * Must hold the same monitor that loadIndex waits on, otherwise notifyAll throws
     * IllegalMonitorStateException.
     */
    public void notifyWaiters() {
        synchronized (this.lock) {
            this.lock.notifyAll();
        }
    }

    public final void loadIndex() {
        IndexMetadata metadata = null;
        // Short-circuit order matters: TextUtils.isEmpty also rejects a null path, so startsWith
        // is only reached with a non-null path.
        if (this.extractorHost != null && this.extractorHost.isIndexEnabled() && !this.extractorHost.isReleased() && NetworkChecker.isConnected() && uri != null && !TextUtils.isEmpty(uri.getPath()) && UriUtil.isLocalFileUri(uri) && !uri.getPath().startsWith("/android_asset/")) {
            try {
                synchronized (this.lock) {
                    try {
                        // 最多等待5秒
                        if (this.extractorHost != null && this.extractorHost.getLoadState() == 1) {
                            // The load state is checked once, so the thread continues after a
                            // single notify or after 5000 ms, whatever the state is by then.
                            this.lock.wait(5000);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // A new IndexReader replaces the field on each call and is opened on the URI's
                // file path.
                this.indexReader = new IndexReader();
                this.indexReader.open(this.uri.getPath());
                metadata = this.indexReader.readIndex(2, 0, true);
            } catch (final Exception e) {
                // Only IndexParseException is reported to the host, with its message parsed as an
                // integer error code; other exceptions are only printed.
                if (e instanceof IndexReader.IndexParseException) {
                    ExtractorHost extractorHost = this.extractorHost;
                    extractorHost.onIndexError(Integer.parseInt(e.getMessage()), 2);
                }
                e.printStackTrace();
            }
            // Both arrays are required; metadata missing either one falls through to the
            // buffer-scan path as if no index existed.
            if (metadata != null && metadata.timeArray != null && metadata.offsetArray != null) {

                ((EbmlEvents.EbmlEventSink) this.listener).onIndexLoaded(metadata, uri.toString());
                if (this.extractorHost != null) {
                    this.extractorHost.setIndexCostTime(metadata.costTime);
                    this.extractorHost.onIndexState(3, 2);
                }
            } else {
                // Reached when reading failed or returned incomplete data, so the host gets error
                // -4 before the fallback parse.
                if (this.extractorHost != null) {
                    this.extractorHost.onIndexError(-4, 2);
                }
                try {
                    // The fallback scan runs only once ready is set; otherwise nothing is parsed
                    // and no track-ready event is sent.
                    if (this.ready) {
                        final long startMs = this.seekPosition;
                        this.parseFrom(startMs);
                        ((EbmlEvents.EbmlEventSink) this.listener).onTrackReady(this.trackIndex);
                    }
                } catch (final Exception e) {
                    this.failureCount = 0;
                    e.printStackTrace();
                }
            }
        } else {
            try {
                if (!this.ready) {
                    return;
                }
                final long startMs = this.seekPosition;
                this.parseFrom(startMs);
                ((EbmlEvents.EbmlEventSink) this.listener).onTrackReady(this.trackIndex);
            } catch (final Exception e) {
                this.failureCount = 0;
                e.printStackTrace();
            }
        }
    }

    /**
     * Announces the track's master element with n and baseOffset, then consumes buffer until no
     * bytes remain. An unreadable id triggers a forward resync scan, and each element is handled
     * by the type the listener reports for its id.
     */
    public final void parseFrom(final long n) throws ParserException {
        if (this.extractorHost != null) {
            this.extractorHost.onIndexState(2, 2);
        }
        ((EbmlEvents.EbmlEventSink) this.listener).startMaster(this.trackIndex, n, this.baseOffset);
        // A fresh reader per call starts with state 0, so no partial id from an earlier call is
        // carried over.
        final ElementIdReader indexReader = new ElementIdReader();
        while (true) {
            // Ids keep their marker bits and are limited to 4 bytes, so a single byte 0xBB yields
            // 187.
            long idFromBuffer = indexReader.readIdFromBuffer(this.buffer, false, 4);
            // -2 means the first byte was zero or declared an id longer than 4 bytes; only that
            // first byte has been consumed.
            if (idFromBuffer == -2L) {
                // 当前位置没有合法的id，按块向后扫描，直到找到可识别的元素id或数据读完
                int end = (int)((this.buffer.bytesLeft() > 80L) ? 80L : this.buffer.bytesLeft());
                final byte[] array = new byte[end];
                int n3;
                while (true) {
                    n3 = (int)((this.buffer.bytesLeft() > 80L) ? 80L : this.buffer.bytesLeft());
                    // An exhausted buffer ends the scan and is treated like end of input.
                    if (n3 == 0) {
                        idFromBuffer = -1L;
                        break;
                    }
                    System.arraycopy(this.buffer.data, this.buffer.position, array, 0, n3);
                    boolean b = false;
                    int n5;
                    int n4;
                    for (n4 = (n5 = 0); n5 < n3; ++n5) {
                        if (array[n5] != 0) {
                            b = true;
                            n4 = n5;
                            break;
                        }
                    }
                    if (b) {
                        final int lengthFromMarker = ElementIdReader.lengthFromMarker(array[n4]);
                        // The masks test only the low eight bits of the sign-extended byte. For a
                        // window of 00 00 BB, n4 is 2 and the length is 1, so id 187 is decoded;
                        // if the listener accepts it, 3 bytes are skipped and parsing resumes at
                        // the element size.
                        if (lengthFromMarker != -1 && lengthFromMarker <= 4 && n4 + lengthFromMarker <= n3) {
                            final int elementId = (int)ElementIdReader.decodeValue(array, lengthFromMarker, false, n4);
                            if (((EbmlEvents.EbmlEventSink) this.listener).isSeekTarget(elementId)) {
                                this.buffer.skipBytes(n4 + lengthFromMarker);
                                idFromBuffer = elementId;
                                break;
                            }
                        }
                        // Advances one byte past the rejected non-zero byte, so every later offset
                        // still gets tried as an id start.
                        this.buffer.skipBytes(n4 + 1);
                    } else {
                        // A window of all zeros holds no marker and is skipped whole.
                        this.buffer.skipBytes(n3);
                    }
                }
            }
            if (idFromBuffer == -1L) {
                break;
            }
            final int n6 = (int)idFromBuffer;
            final int elementType = ((EbmlEvents.EbmlEventSink) this.listener).elementType(n6);
            // Type 0 ids are dropped without reading a size, so the next byte is read as a new id.
            if (elementType == 0) {
                continue;
            }
            // Sizes have the marker bit stripped and may be up to 8 bytes; -1 or -2 here means end
            // of data or an invalid size.
            final long idFromBuffer2 = indexReader.readIdFromBuffer(this.buffer, true, 8);
            switch (elementType) {
                case 0:
                    break;
                case 1:
                    // Only ids 187 and 183 are reported as masters with their size. Other type-1
                    // bodies are not skipped, so their children are parsed inline.
                    if (n6 == 187 || n6 == 183) {
                        ((EbmlEvents.EbmlEventSink) this.listener).startMaster(n6, 0L, idFromBuffer2);
                        break;
                    }
                    break;
                case 2:
                    // Integers wider than 8 bytes are skipped only if fully present; otherwise the
                    // loop continues at the current position.
                    if (idFromBuffer2 > 8L) {
                        if (this.buffer.bytesLeft() >= idFromBuffer2) {
                            this.buffer.skipBytes((int)idFromBuffer2);
                        }
                        break;
                    }
                    if (idFromBuffer2 < 0L || this.buffer.bytesLeft() < idFromBuffer2) {
                        break;
                    }
                    final ElementListener listener = this.listener;
                    long decodeValue = 0L;
                    final int n9 = (int)idFromBuffer2;
                    // Big-endian accumulation: payload bytes 01 F4 give 500.
                    this.buffer.readBytes(this.scratch, 0, n9);
                    for (int j = 0; j < n9; ++j) {
                        decodeValue = (decodeValue << 8 | (long)(0xFF & this.scratch[j]));
                    }
                    ((EbmlEvents.EbmlEventSink) listener).onIntegerElement(n6, decodeValue);
                    break;
                case 3:
                case 4:
                case 5:
                case 6:
                    // Bodies of types 3 to 6 are skipped when fully buffered; a zero or oversized
                    // size leaves the position after the size field.
                    if (idFromBuffer2 > 0L && this.buffer.bytesLeft() >= idFromBuffer2) {
                        this.buffer.skipBytes((int)idFromBuffer2);
                        break;
                    }
                    break;
                default:
                    throw new ParserException(StringBuilderHelper.concatNumber("Invalid element type ", elementType));
            }
        }
    }

    /**
     * Big-endian value of the next n bytes; n may not exceed 8, the scratch length.
     */
    public final long readBytesAsLong(final ExtractorInput extractorInput, final int n) {
        extractorInput.readFully(this.scratch, 0, n, true);
        long n3;
        int i;
        for (n3 = 0L, i = 0; i < n; ++i) {
            n3 = (n3 << 8 | (long)(0xFF & this.scratch[i]));
        }
        return n3;
    }

    public boolean cancelled = false;
    public boolean loaded = false;
    public int failureCount = 0;
    /**
     * Monitor shared by loadIndex's timed wait and notifyWaiters.
     */
    public Object lock = new Object();
    public ElementListener listener;
    public Thread loadingThread;
    public int currentFlags;
    /**
     * Start time passed to parseFrom on both fallback paths.
     */
    public long seekPosition;
    public int trackIndex;
    public Uri uri;
    public long baseOffset;
    public boolean ready = false;
    public IndexReader indexReader;
    public ExtractorHost extractorHost;
    public final ElementIdReader idReader = new ElementIdReader();
    /**
     * Holds integer payloads in parseFrom and bytes read by readBytesAsLong.
     */
    public final byte[] scratch = new byte[8];
    public final ArrayDeque<ElementRecord> pendingElements = new ArrayDeque<>();
    /**
     * Read in place by parseFrom, which advances its position as elements are consumed.
     */
    public ParsableByteArray buffer;

    public int errorCount;
    public long lastTimestamp;

    /**
     * Pairs an element id with its size; the constructor is private, so instances can only be
     * created inside EbmlExtractor.
     */
    public static final class ElementRecord
    {
        public final int elementId;
        public final long elementSize;

        private ElementRecord(int elementId, long elementSize) {
            this.elementId = elementId;
            this.elementSize = elementSize;
        }
    }
}
