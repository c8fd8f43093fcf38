package e.l.a.c.l1;

import com.google.android.exoplayer2.upstream.Allocator;

/**
 * Stand-in for ExoPlayer 2.11's Allocator ("s_2" in the renamed copy), wrapping ExoPlayer 2.19.1's.
 */
public final class s_2 {
    public final Allocator exo;

    public s_2(Allocator allocator) {
        this.exo = allocator;
    }
}
