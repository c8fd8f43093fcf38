package e.l.a.c.k1;

import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

import e.l.a.c.i1.TrackGroupArray;

/**
 * Stand-in for ExoPlayer 2.11's DefaultTrackSelector as the renamed copy exposes it (the class kept
 * its name, its members did not): c = current mapped track info, a() = parameters builder,
 * a(parameters) = set them. Nested d = ParametersBuilder, c = Parameters, SelectionOverride.
 * Wraps ExoPlayer 2.19.1's DefaultTrackSelector; s0 refreshes c on each track change.
 */
public final class DefaultTrackSelector {
    public final com.google.android.exoplayer2.trackselection.DefaultTrackSelector exo;
    public e.l.a.c.k1.d.a_2 c;

    public DefaultTrackSelector(e.l.a.c.k1.a_2.d trackSelectionFactory) {
        exo = new com.google.android.exoplayer2.trackselection.DefaultTrackSelector(
                com.google.android.exoplayer2.trackselection.DefaultTrackSelector.Parameters.DEFAULT_WITHOUT_CONTEXT,
                trackSelectionFactory.exo);
    }

    /** Reads the mapped track info of the last selection. */
    public void update() {
        MappingTrackSelector.MappedTrackInfo info = exo.getCurrentMappedTrackInfo();
        c = info == null ? null : new e.l.a.c.k1.d.a_2(info);
    }

    /** buildUponParameters */
    public d a() {
        return new d(exo.buildUponParameters());
    }

    /** setParameters */
    public void a(c parameters) {
        exo.setParameters(parameters.exo);
    }

    /** Parameters */
    public static final class c {
        public final com.google.android.exoplayer2.trackselection.DefaultTrackSelector.Parameters exo;

        c(com.google.android.exoplayer2.trackselection.DefaultTrackSelector.Parameters parameters) {
            this.exo = parameters;
        }
    }

    /** ParametersBuilder */
    public static final class d {
        public final com.google.android.exoplayer2.trackselection.DefaultTrackSelector.Parameters.Builder exo;

        public d() {
            this(new com.google.android.exoplayer2.trackselection.DefaultTrackSelector.Parameters.Builder());
        }

        d(com.google.android.exoplayer2.trackselection.DefaultTrackSelector.Parameters.Builder builder) {
            this.exo = builder;
        }

        /** build */
        public c a() {
            return new c(exo.build());
        }

        /** clearSelectionOverrides */
        public d a(int rendererIndex) {
            exo.clearSelectionOverrides(rendererIndex);
            return this;
        }

        /** setRendererDisabled */
        public d a(int rendererIndex, boolean disabled) {
            exo.setRendererDisabled(rendererIndex, disabled);
            return this;
        }

        /** setSelectionOverride */
        public d a(int rendererIndex, TrackGroupArray groups, SelectionOverride override) {
            exo.setSelectionOverride(rendererIndex, groups.exo,
                    new com.google.android.exoplayer2.trackselection.DefaultTrackSelector.SelectionOverride(
                            override.groupIndex, override.tracks));
            return this;
        }
    }

    public static final class SelectionOverride {
        public final int groupIndex;
        public final int[] tracks;

        public SelectionOverride(int groupIndex, int... tracks) {
            this.groupIndex = groupIndex;
            this.tracks = tracks;
        }
    }
}
