package app.media.exo;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.Extractor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.media.kit.library.player.source.task.TaskExecutor;
import app.media.kit.library.player.util.LogUtils;
import com.google.android.exoplayer2.util.Util;
import e.l.a.c.d1.avi.AviExtractor;
import media.ebml.CueIndex;
import media.ebml.EbmlExtractor;
import media.ebml.TimedLoadTask;

/**
 * Chooses the extractors of a source: an .avi file is read by the app's own AviExtractor, with
 * ExoPlayer's extractors behind it; everything else by ExoPlayer's. extractors holds the app's own
 * ones, whose host is the source (listener). For a local Matroska file the app's EBML reader also
 * loads the cue index in the background (cueLoader).
 */
public class CallbackHolder implements e.l.a.c.d1.j {
    public e.l.a.c.d1.g[] extractors = new e.l.a.c.d1.g[0];
    public ExoMediaSource listener;
    public EbmlExtractor cueLoader;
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
        String path = uri.getPath() != null ? uri.getPath().toLowerCase(Locale.US) : "";
        if ((path.endsWith(".mkv") || path.endsWith(".webm") || path.endsWith(".mka")) && Util.isLocalFileUri(uri)) {
            try {
                cueLoader = CueIndex.extractorFor(uri, listener);
                if (cueLoader != null) {
                    TaskExecutor.execute(new TimedLoadTask(cueLoader));
                }
            } catch (IOException e) {
                LogUtils.error("QT_CallbackHolder", "cue index: " + e);
            }
        }
        if (!path.endsWith(".avi")) {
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
