package app.media.exo;

import android.net.Uri;

import app.common.media.AudioSegmentInfo;
import app.media.kit.library.player.source.cache.IndexCache;
import app.media.kit.library.player.util.LogUtils;
import com.dorverel.transfer.library.player.common.IndexMetadata;
import e.l.a.c.d1.t.IndexReader;

/**
 * Reads the index of a local file before it plays and keeps it in the index cache under the file's
 * URI, where the player looks for it; the helper's state tells how it went.
 */
public class PreloadTask implements Runnable {
    public final SourceHelper helper;
    public final AudioSegmentInfo sourceInfo;
    public final Uri[] uris;

    public PreloadTask(SourceHelper helper, AudioSegmentInfo sourceInfo, Uri[] uris) {
        this.helper = helper;
        this.sourceInfo = sourceInfo;
        this.uris = uris;
    }

    @Override
    public void run() {
        IndexReader reader = new IndexReader();
        try {
            reader.open(uris[0].getPath());
            IndexMetadata index = reader.readIndex(2, 0, false);
            IndexCache.INSTANCE.cache.put(uris[0].toString(), index);
            helper.setState(2);
        } catch (Exception e) {
            LogUtils.error("QT_PreloadTask", "preload failed: " + e);
            helper.setState(-1);
        } finally {
            reader.close();
        }
    }
}
