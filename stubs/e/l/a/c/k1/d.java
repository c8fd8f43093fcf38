package e.l.a.c.k1;

import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

import e.l.a.c.i1.TrackGroupArray;

/**
 * Stand-in for ExoPlayer 2.11's MappingTrackSelector ("d" under trackselection in the renamed copy);
 * a_2 is its MappedTrackInfo: a = renderer count, c = track groups per renderer, a(r, g, t) = how
 * well renderer r supports track t of group g (4 = handled). Wraps ExoPlayer 2.19.1's.
 */
public final class d {
    public static final class a_2 {
        public final MappingTrackSelector.MappedTrackInfo exo;
        public final int a;
        public final TrackGroupArray[] c;

        public a_2(MappingTrackSelector.MappedTrackInfo info) {
            this.exo = info;
            this.a = info.getRendererCount();
            this.c = new TrackGroupArray[a];
            for (int i = 0; i < a; i++) {
                c[i] = new TrackGroupArray(info.getTrackGroups(i));
            }
        }

        public int a(int rendererIndex, int groupIndex, int trackIndex) {
            return exo.getTrackSupport(rendererIndex, groupIndex, trackIndex);
        }
    }
}
