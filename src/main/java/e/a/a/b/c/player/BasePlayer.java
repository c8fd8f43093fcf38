package e.a.a.b.c.player;

import android.content.Context;

/**
 * Base of the player back ends: the context they run in.
 */
public abstract class BasePlayer {
    public final Context context;

    protected BasePlayer(Context context) {
        this.context = context;
    }
}
