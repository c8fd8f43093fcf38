package e.l.a.c.d1;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;

/**
 * Stand-in for ExoPlayer 2.11's ExtractorsFactory ("j" under extractor in the renamed copy); it is
 * ExoPlayer 2.19.1's ExtractorsFactory.
 */
public interface j extends ExtractorsFactory {
}
