package e.l.a.c;

import com.google.android.exoplayer2.PlaybackParameters;

/**
 * Stand-in for ExoPlayer 2.11's PlaybackParameters ("k0" in the renamed copy the app was built
 * against): a = speed, b = pitch. Hands on to ExoPlayer 2.19.1's PlaybackParameters.
 */
public final class k0 {
    public final float a;
    public final float b;
    public final boolean c;

    public k0(float speed, float pitch, boolean skipSilence) {
        this.a = speed;
        this.b = pitch;
        this.c = skipSilence;
    }

    public PlaybackParameters toExo() {
        return new PlaybackParameters(a, b);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof k0)) {
            return false;
        }
        k0 other = (k0) o;
        return a == other.a && b == other.b && c == other.c;
    }

    @Override
    public int hashCode() {
        return Float.floatToIntBits(a) * 31 + Float.floatToIntBits(b) + (c ? 1 : 0);
    }
}
