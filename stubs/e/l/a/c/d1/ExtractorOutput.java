package e.l.a.c.d1;

import e.l.a.c.Format;

/**
 * Stand-in for ExoPlayer 2.11's ExtractorOutput in the modified, renamed copy: track(..),
 * endTracks(), a(seekMap), and the copy's a(kind, text) (index load time) and b(format) (video
 * format for the host). Wraps ExoPlayer 2.19.1's ExtractorOutput.
 */
public final class ExtractorOutput {
    public final com.google.android.exoplayer2.extractor.ExtractorOutput exo;
    public Format videoFormat;

    public ExtractorOutput(com.google.android.exoplayer2.extractor.ExtractorOutput output) {
        this.exo = output;
    }

    public TrackOutput track(int id, int type) {
        return new TrackOutput(exo.track(id, type));
    }

    public void endTracks() {
        exo.endTracks();
    }

    public void a(SeekMap seekMap) {
        exo.seekMap(SeekMap.toExo(seekMap));
    }

    public void a(int kind, String value) {
        e.l.a.c.m1.o.c("ExtractorOutput", "index load " + kind + " took " + value + " ms");
    }

    public void b(Format format) {
        videoFormat = format;
    }
}
