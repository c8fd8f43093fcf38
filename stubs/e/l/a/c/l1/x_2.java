package e.l.a.c.l1;

import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy;

/**
 * Stand-in for ExoPlayer 2.11's LoadErrorHandlingPolicy ("x_2" in the renamed copy); it is
 * ExoPlayer 2.19.1's LoadErrorHandlingPolicy.
 */
public interface x_2 extends LoadErrorHandlingPolicy {
}
