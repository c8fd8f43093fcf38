package app.media.kit.play.core.util;

/**
 * Readable codec names for the track lists.
 */
public final class CodecUtils {
    private CodecUtils() {
    }

    /** The codec of an RFC 6381 codecs string: "mp4a.40.2" gives "mp4a", "avc1.64001F" gives "avc1". */
    public static String parseCodec(String codecs) {
        if (codecs == null || codecs.isEmpty()) {
            return "";
        }
        String first = codecs.split(",")[0].trim();
        int dot = first.indexOf('.');
        return dot > 0 ? first.substring(0, dot) : first;
    }
}
