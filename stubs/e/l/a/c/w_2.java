package e.l.a.c;

import android.content.Context;

import com.google.android.exoplayer2.DefaultRenderersFactory;

/**
 * Stand-in for ExoPlayer 2.11's DefaultRenderersFactory ("w_2" in the renamed copy): b = extension
 * renderer mode (1 on, 2 prefer), e_4 = a hook of the modified copy. Hands on to ExoPlayer 2.19.1's
 * DefaultRenderersFactory.
 */
public final class w_2 {
    public final Context context;
    public int b;
    public Object e_4;

    public w_2(Context context) {
        this.context = context;
    }

    public DefaultRenderersFactory toExo() {
        return new DefaultRenderersFactory(context).setExtensionRendererMode(b);
    }
}
