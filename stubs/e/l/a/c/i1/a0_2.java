package e.l.a.c.i1;

import com.google.android.exoplayer2.extractor.SeekMap;
import com.google.android.exoplayer2.source.MediaPeriod;

/**
 * Stand-in for ExoPlayer 2.11's ProgressiveMediaPeriod ("a0_2" in the renamed copy): u = the seek
 * map its extractor gave, o.b = that extractor when it is one of the copy's (d1.g). Wraps the
 * ExoPlayer 2.19.1 period; b0_2 fills u and o.
 */
public final class a0_2 extends u_2 {
    public SeekMap u;
    public final ExtractorHolder o = new ExtractorHolder();

    public a0_2(MediaPeriod period) {
        super(period);
    }

    /** ExtractorHolder of 2.11: b = the extractor chosen. */
    public static final class ExtractorHolder {
        public e.l.a.c.d1.g b;
    }
}
