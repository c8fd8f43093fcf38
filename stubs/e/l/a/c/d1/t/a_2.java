package e.l.a.c.d1.t;

/**
 * Stand-in for an index class of the modified, renamed ExoPlayer copy ("a_2" under
 * extractor.index); only its exception a_3 (the index can't be read) is used.
 */
public final class a_2 {
    public static class a_3 extends Exception {
        public a_3(String message) {
            super(message);
        }
    }
}
