package e.l.a.c.d1;

/**
 * The extractor interface of the renamed ExoPlayer copy under the readable name the app's own
 * extractors use; the same as g.
 */
public interface Extractor extends g {
}
