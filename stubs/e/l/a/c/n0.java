package e.l.a.c;

import com.google.android.exoplayer2.ExoPlayer;

/**
 * Stand-in for ExoPlayer 2.11's PlayerMessage ("n0" in the renamed copy) sent to an audio
 * renderer: a(type) sets the message type (3 audio attributes, 5 aux effect), e is the payload,
 * j tells whether it was sent, c() sends it. Sending hands the payload to ExoPlayer 2.19.1.
 */
public final class n0 {
    public final ExoPlayer player;
    public int type;
    public Object e;
    public boolean j;

    public n0(ExoPlayer player) {
        this.player = player;
    }

    public n0 a(int messageType) {
        this.type = messageType;
        return this;
    }

    public n0 c() {
        j = true;
        if (type == 3 && e instanceof e.l.a.c.x0.k) {
            player.setAudioAttributes(((e.l.a.c.x0.k) e).toExo(), false);
        } else if (type == 5 && e instanceof e.l.a.c.x0.u_2) {
            player.setAuxEffectInfo(((e.l.a.c.x0.u_2) e).toExo());
        }
        return this;
    }
}
