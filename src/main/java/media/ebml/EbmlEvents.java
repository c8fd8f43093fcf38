package media.ebml;

import com.dorverel.transfer.library.player.common.IndexMetadata;

import e.l.a.c.ParserException;

/**
 * What EbmlExtractor tells the one it reads for (its ElementListener).
 */
public final class EbmlEvents {
    private EbmlEvents() {
    }

    public interface EbmlEventSink extends ElementListener {
        /** The index reader gave the whole index. */
        void onIndexLoaded(IndexMetadata metadata, String uri);

        /** The elements of the track's index have all been read. */
        void onTrackReady(int trackIndex);

        /**
         * A master element starts: a cue point (0xBB) or track position (0xB7) with its size; the
         * first call of a parse gives the track, the start time and the base offset instead.
         */
        void startMaster(int id, long start, long size);

        /** Whether a scan that lost its place may go on at this element. */
        boolean isSeekTarget(int id);

        /** 0 unknown, 1 master, 2 unsigned integer, 3 to 6 skipped (string, binary, float, date). */
        int elementType(int id);

        void onIntegerElement(int id, long value);

        /** How long a load of this kind took, in ms. */
        void onLoadTime(int kind, String costMs) throws ParserException;
    }
}
