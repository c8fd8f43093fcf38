package app.media.exo;

import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;

/**
 * How the player retries failed loads: ExoPlayer's default policy.
 */
public class LoadErrorPolicy extends DefaultLoadErrorHandlingPolicy implements e.l.a.c.l1.x_2 {
}
