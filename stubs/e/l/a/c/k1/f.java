package e.l.a.c.k1;

import com.google.android.exoplayer2.trackselection.ExoTrackSelection;

import e.l.a.c.Format;

/**
 * Stand-in for ExoPlayer 2.11's TrackSelection ("f" under trackselection in the renamed copy),
 * wrapping ExoPlayer 2.19.1's ExoTrackSelection.
 */
public final class f {
    public final ExoTrackSelection exo;

    public f(ExoTrackSelection selection) {
        this.exo = selection;
    }

    public Format getSelectedFormat() {
        return Format.of(exo.getSelectedFormat());
    }
}
