package e.l.a.c.x0;

/**
 * Stand-in for ExoPlayer 2.11's AudioListener ("n" under audio in the modified, renamed copy), with
 * the copy's hooks: x() first audio output, o() audio output format. s0 calls them from ExoPlayer
 * 2.19.1's events.
 */
public interface n {
    default void onAudioSessionId(int audioSessionId) {
    }

    /** onAudioAttributesChanged */
    default void a(k audioAttributes) {
    }

    default void x() {
    }

    default void o() {
    }
}
