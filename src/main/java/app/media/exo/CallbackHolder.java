package app.media.exo;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.Extractor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import e.l.a.c.d1.avi.AviExtractor;

/**
 * Chooses the extractors of a source: an .avi file is read by the app's own AviExtractor, with
 * ExoPlayer's extractors behind it; everything else by ExoPlayer's. extractors holds the app's own
 * ones, whose host is the source (listener).
 */
public class CallbackHolder implements e.l.a.c.d1.j {
    public e.l.a.c.d1.g[] extractors = new e.l.a.c.d1.g[0];
    public ExoMediaSource listener;
    private final DefaultExtractorsFactory defaults = new DefaultExtractorsFactory();

    public void setListener(ExoMediaSource listener) {
        this.listener = listener;
    }

    @Override
    public Extractor[] createExtractors() {
        return defaults.createExtractors();
    }

    @Override
    public Extractor[] createExtractors(Uri uri, Map<String, List<String>> responseHeaders) {
        Extractor[] library = defaults.createExtractors(uri, responseHeaders);
        String path = uri.getPath();
        if (path == null || !path.toLowerCase(Locale.US).endsWith(".avi")) {
            return library;
        }
        AviExtractor avi = new AviExtractor(listener);
        extractors = new e.l.a.c.d1.g[] {avi};
        List<Extractor> all = new ArrayList<>();
        all.add(new e.l.a.c.d1.g.Adapter(avi, uri));
        all.addAll(Arrays.asList(library));
        return all.toArray(new Extractor[0]);
    }
}
