package e.l.a.c;

import com.google.android.exoplayer2.ExoPlayerLibraryInfo;

/**
 * Stand-in for ExoPlayer 2.11's ExoPlayerLibraryInfo ("c0_2" in the renamed copy): a() names the
 * registered modules. Hands on to ExoPlayer 2.19.1's ExoPlayerLibraryInfo.
 */
public final class c0_2 {
    public static String a() {
        return ExoPlayerLibraryInfo.registeredModules();
    }
}
