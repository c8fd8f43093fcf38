package e.l.a.c;

import e.l.a.c.i1.TrackGroupArray;

/**
 * Stand-in for ExoPlayer 2.11's Player interface ("m0" in the modified, renamed ExoPlayer copy the
 * app was built against, which no registry serves). Implemented by s0 on ExoPlayer 2.19.1.
 */
public interface m0 {
    int getPlaybackState();

    boolean getPlayWhenReady();

    long getCurrentPosition();

    int getCurrentWindowIndex();

    void seekTo(int windowIndex, long positionMs);

    /**
     * Player.EventListener of ExoPlayer 2.11, with the copy's own hooks (onPrepared, loader
     * progress). s0 calls these from ExoPlayer 2.19.1's Player.Listener events, and a0_2 the repeat
     * mode and playback parameters it sets; p() and f() match no 2.19.1 event and are never asked.
     */
    interface a_2 {
        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        default void onLoadingChanged(boolean isLoading) {
        }

        default void onRepeatModeChanged(int repeatMode) {
        }

        /** onPlayerError */
        default void a(x_2 error) {
        }

        /** onPlaybackParametersChanged */
        default void a(k0 parameters) {
        }

        /** onTracksChanged */
        default void a(TrackGroupArray trackGroups, e.l.a.c.k1.g trackSelections) {
        }

        /** The copy's hook: the media is prepared (first ready state after a prepare). */
        default void onPrepared() {
        }

        /** The copy's hook: loader progress in percent. */
        default void b(float progress) {
        }

        default void d(boolean isLoading) {
        }

        default boolean p() {
            return true;
        }

        default boolean f() {
            return true;
        }
    }
}
