package e.l.a.c.n1;

import e.l.a.c.Format;

/**
 * Stand-in for ExoPlayer 2.11's VideoListener ("w_2" under video in the modified, renamed copy),
 * with the copy's hooks: y() surface created, a(Format) video input format, k() video output
 * format, b() hardware decoding on. s0 calls them from ExoPlayer 2.19.1's events.
 */
public interface w_2 {
    default void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
    }

    default void onRenderedFirstFrame() {
    }

    default void onSurfaceSizeChanged(int width, int height) {
    }

    default void y() {
    }

    default void a(Format format) {
    }

    default void k() {
    }

    default void b() {
    }
}
