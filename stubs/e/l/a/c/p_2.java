package e.l.a.c;

import android.content.BroadcastReceiver;
import android.content.Context;

/**
 * Stand-in for ExoPlayer 2.11's AudioBecomingNoisyManager ("p_2" in the renamed copy): a = context,
 * b = receiver, c = registered. ExoPlayer 2.19.1 registers its own receiver (s0 asks for it with
 * setHandleAudioBecomingNoisy), so this one stays unregistered.
 */
public final class p_2 {
    public final Context a;
    public BroadcastReceiver b;
    public boolean c;

    public p_2(Context context) {
        this.a = context;
    }
}
