/*
 * Gives the renamed copy's extractors ExoPlayer 2.11's seek map shape; toExo wraps a map as a
 * 2.19.1 SeekMap whose every call goes to that map, and getSeekPoints converts both points of each
 * answer.
 */
package e.l.a.c.d1;

/**
 * Stand-in for ExoPlayer 2.11's SeekMap in the renamed copy, with SeekPoints and Unseekable.
 * toExo() hands one to ExoPlayer 2.19.1.
 */
public interface SeekMap {
    boolean isSeekable();

    long getDurationUs();

    SeekPoints getSeekPoints(long timeUs);

    final class SeekPoints {
        public final SeekPoint first;
        public final SeekPoint second;

        public SeekPoints(SeekPoint point) {
            this(point, point);
        }

        public SeekPoints(SeekPoint first, SeekPoint second) {
            this.first = first;
            this.second = second;
        }
    }

    class Unseekable implements SeekMap {
        private final long durationUs;
        private final long startPosition;

        public Unseekable(long durationUs, long startPosition) {
            this.durationUs = durationUs;
            this.startPosition = startPosition;
        }

        @Override
        public boolean isSeekable() {
            return false;
        }

        @Override
        public long getDurationUs() {
            return durationUs;
        }

        @Override
        public SeekPoints getSeekPoints(long timeUs) {
            return new SeekPoints(new SeekPoint(0, startPosition));
        }
    }

    static com.google.android.exoplayer2.extractor.SeekMap toExo(SeekMap map) {
        return new com.google.android.exoplayer2.extractor.SeekMap() {
            @Override
            public boolean isSeekable() {
                return map.isSeekable();
            }

            @Override
            public long getDurationUs() {
                return map.getDurationUs();
            }

            @Override
            public SeekPoints getSeekPoints(long timeUs) {
                SeekMap.SeekPoints points = map.getSeekPoints(timeUs);
                return new SeekPoints(points.first.toExo(), points.second.toExo());
            }
        };
    }
}
