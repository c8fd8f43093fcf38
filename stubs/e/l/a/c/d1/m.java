package e.l.a.c.d1;

import com.google.android.exoplayer2.audio.MpegAudioUtil;

/**
 * Stand-in for ExoPlayer 2.11's MpegAudioHeader ("m" under extractor in the renamed copy):
 * a(header, m) decodes a frame header, a(header) gives a frame's size (-1 if not a header).
 * Hands on to ExoPlayer 2.19.1's MpegAudioUtil.
 */
public final class m {
    public final MpegAudioUtil.Header exo = new MpegAudioUtil.Header();

    public static boolean a(int headerData, m header) {
        return header.exo.setForHeaderData(headerData);
    }

    public static int a(int headerData) {
        return MpegAudioUtil.getFrameSize(headerData);
    }
}
