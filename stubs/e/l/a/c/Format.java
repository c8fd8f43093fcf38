package e.l.a.c;

import android.net.Uri;

import java.util.List;

/**
 * Stand-in for ExoPlayer 2.11's Format as the renamed copy exposes it to the app (the class kept
 * its name, its fields did not): b = id, d = selection flags, p = sample MIME type, u = width,
 * v = height, x = rotation, H = codecs, I = label. Wraps ExoPlayer 2.19.1's Format, which can't be
 * replaced under its own name.
 */
public final class Format {
    public static final int NO_VALUE = com.google.android.exoplayer2.Format.NO_VALUE;

    public final com.google.android.exoplayer2.Format exo;
    public final String b;
    public final int d;
    public final String p;
    public final int u;
    public final int v;
    public final int x;
    public final String H;
    public final String I;

    public Format(com.google.android.exoplayer2.Format format) {
        this.exo = format;
        this.b = format.id;
        this.d = format.selectionFlags;
        this.p = format.sampleMimeType;
        this.u = format.width;
        this.v = format.height;
        this.x = format.rotationDegrees;
        this.H = format.codecs;
        this.I = format.label != null ? format.label : format.language;
    }

    public static Format of(com.google.android.exoplayer2.Format format) {
        return format == null ? null : new Format(format);
    }

    /** createVideoSampleFormat */
    public static Format a(String id, String sampleMimeType, String codecs, int bitrate, int maxInputSize,
                           int width, int height, float frameRate, List<byte[]> initializationData,
                           int rotationDegrees, float pixelWidthHeightRatio, Object drmInitData) {
        return new Format(new com.google.android.exoplayer2.Format.Builder()
                .setId(id).setSampleMimeType(sampleMimeType).setCodecs(codecs).setAverageBitrate(bitrate)
                .setPeakBitrate(bitrate).setMaxInputSize(maxInputSize).setWidth(width).setHeight(height)
                .setFrameRate(frameRate).setInitializationData(initializationData)
                .setRotationDegrees(rotationDegrees == NO_VALUE ? 0 : rotationDegrees)
                .setPixelWidthHeightRatio(pixelWidthHeightRatio).build());
    }

    /** createAudioSampleFormat */
    public static Format a(String id, String sampleMimeType, String codecs, int bitrate, int maxInputSize,
                           int channelCount, int sampleRate, int pcmEncoding, List<byte[]> initializationData,
                           Object drmInitData, int selectionFlags, String language) {
        return new Format(new com.google.android.exoplayer2.Format.Builder()
                .setId(id).setSampleMimeType(sampleMimeType).setCodecs(codecs).setAverageBitrate(bitrate)
                .setPeakBitrate(bitrate).setMaxInputSize(maxInputSize).setChannelCount(channelCount)
                .setSampleRate(sampleRate).setPcmEncoding(pcmEncoding).setInitializationData(initializationData)
                .setSelectionFlags(selectionFlags).setLanguage(language).build());
    }

    /** The copy tied the source URI to the format; ExoPlayer 2.19.1 formats carry none. */
    public Format a(Uri uri) {
        return this;
    }
}
