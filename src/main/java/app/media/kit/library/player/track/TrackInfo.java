package app.media.kit.library.player.track;

import e.l.a.c.Format;
import e.l.a.c.u_2;

/**
 * What the player knows of the audio or video track in use: its format and its decoder.
 */
public class TrackInfo {
    public final Format format;
    public final u_2 decoder;

    public TrackInfo(Format format, u_2 decoder) {
        this.format = format;
        this.decoder = decoder;
    }

    public static TrackInfo create(Format format, u_2 decoder) {
        return new TrackInfo(format, decoder);
    }
}
