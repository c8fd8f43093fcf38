package e.l.a.c.m1;

import com.google.android.exoplayer2.audio.AacUtil;

/**
 * Stand-in for ExoPlayer 2.11's CodecSpecificDataUtil ("g" under util in the renamed copy):
 * a(sampleRate, channels) builds the AAC-LC AudioSpecificConfig. Hands on to ExoPlayer 2.19.1's
 * AacUtil.
 */
public final class g {
    public static byte[] a(int sampleRate, int channelCount) {
        return AacUtil.buildAacLcAudioSpecificConfig(sampleRate, channelCount);
    }
}
