package e.l.a.c;

import android.os.Handler;

import com.google.android.exoplayer2.ExoPlayer;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for ExoPlayer 2.11's ExoPlayerImpl ("a0_2" in the renamed copy), whose fields the app's
 * player reads and writes directly: h = listener holders, f = internal player, o_2 = pending
 * operation count, p = prepare pending, s = playback parameters, r_3 = pending parameter count,
 * m = repeat mode, u = playback info, e_4 = event handler, c_3 = renderers. The work itself goes
 * through f's message handler to ExoPlayer 2.19.1.
 */
public final class a0_2 {
    public final ExoPlayer exo;
    public final CopyOnWriteArrayList<r_2.a_2> h = new CopyOnWriteArrayList<>();
    public final b0_2 f;
    public final Handler e_4;
    public final p0[] c_3;
    public int o_2;
    public boolean p;
    public k0 s = new k0(1f, 1f, false);
    public int r_3;
    public int m;
    public j0 u = new j0(e.l.a.c.i1.TrackGroupArray.EMPTY, e.l.a.c.k1.g.EMPTY);

    public a0_2(s0 owner, Handler handler) {
        this.exo = owner.exo;
        this.f = new b0_2(owner, handler.getLooper());
        this.e_4 = handler;
        this.c_3 = owner.b;
    }

    /** getResetPlaybackInfo: the playback info the reset starts from (ExoPlayer 2.19.1 keeps its own). */
    public j0 a(boolean resetPosition, boolean resetState, boolean resetError, int playbackState) {
        return u;
    }

    /** updatePlaybackInfo: ExoPlayer 2.19.1 reports its own state changes to s0's listener. */
    public void a(j0 playbackInfo, boolean positionDiscontinuity, int discontinuityReason, int timelineChangeReason,
                  boolean seekProcessed) {
    }

    /** createMessage for one renderer. */
    public n0 a(p0 target) {
        return new n0(exo);
    }

    public void a(k invocation) {
        for (r_2.a_2 holder : h) {
            invocation.invoke(holder.a);
        }
    }

    public void a(n invocation) {
        for (r_2.a_2 holder : h) {
            invocation.invoke(holder.a);
        }
    }

    /**
     * The copy kept the duration in fields that any thread could read (the thumbnails' frame loader
     * asks on Glide's thread); ExoPlayer 2.19.1 answers on its own thread only, so other threads get
     * the value last read there.
     */
    private volatile long duration = com.google.android.exoplayer2.C.TIME_UNSET;

    public long getDuration() {
        if (android.os.Looper.myLooper() == exo.getApplicationLooper()) {
            duration = exo.getDuration();
        }
        return duration;
    }
}
