package e.l.a.c.x0;

import com.google.android.exoplayer2.audio.AuxEffectInfo;

/**
 * Stand-in for ExoPlayer 2.11's AuxEffectInfo ("u_2" under audio in the renamed copy), handing on to
 * ExoPlayer 2.19.1's.
 */
public final class u_2 {
    public final int effectId;
    public final float sendLevel;

    public u_2(int effectId, float sendLevel) {
        this.effectId = effectId;
        this.sendLevel = sendLevel;
    }

    public AuxEffectInfo toExo() {
        return new AuxEffectInfo(effectId, sendLevel);
    }
}
