/*
 * Holds four audio attribute values, compares and hashes by those four alone, and drops the
 * constructor's fifth argument.
 */
package e.l.a.c.x0;

import com.google.android.exoplayer2.audio.AudioAttributes;

import java.util.Objects;

/**
 * Stand-in for ExoPlayer 2.11's AudioAttributes ("k" under audio in the renamed copy): content
 * type, flags, usage, capture policy. Hands on to ExoPlayer 2.19.1's AudioAttributes.
 */
public final class k {
    public final int contentType;
    public final int flags;
    public final int usage;
    public final int allowedCapturePolicy;

    public k(int contentType, int flags, int usage, int allowedCapturePolicy, Object unused) {
        this.contentType = contentType;
        this.flags = flags;
        this.usage = usage;
        this.allowedCapturePolicy = allowedCapturePolicy;
    }

    public AudioAttributes toExo() {
        return new AudioAttributes.Builder().setContentType(contentType).setFlags(flags).setUsage(usage)
                .setAllowedCapturePolicy(allowedCapturePolicy).build();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof k)) {
            return false;
        }
        k other = (k) o;
        return contentType == other.contentType && flags == other.flags && usage == other.usage
                && allowedCapturePolicy == other.allowedCapturePolicy;
    }

    @Override
    public int hashCode() {
        return Objects.hash(contentType, flags, usage, allowedCapturePolicy);
    }
}
