package app.media.exo;

import android.net.Uri;

import java.lang.ref.WeakReference;

import app.media.kit.library.player.source.cache.IndexCache;
import app.media.kit.library.player.source.preload.PreloadCallback;

/**
 * The preload side of one ExoMediaPlayer: its URIs, whether preloading is allowed, the preload
 * state (0 none, 1 loading, 2 loaded, -1 failed) and the index kept for the first URI.
 */
public class SourceHelper {
    public Uri[] uris;
    public final PreloadCallback preloadCallback;
    private volatile int state;

    public SourceHelper(ExoMediaPlayer player) {
        this.preloadCallback = player;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    private String key() {
        return uris != null && uris.length > 0 && uris[0] != null ? uris[0].toString() : null;
    }

    /** The index kept for the media, if any. */
    public Object getExtra() {
        String key = key();
        return key != null ? IndexCache.INSTANCE.get(key) : null;
    }

    /** The index kept for the media, when the error type lets it be used (0: no error). */
    public Object getExtra(int errorType) {
        return errorType == 0 ? getExtra() : null;
    }

    /** The index the player held strongly is kept weakly again. */
    public void release() {
        String key = key();
        if (key != null) {
            Object index = IndexCache.strongCache.remove(key);
            if (index != null) {
                IndexCache.weakCache.put(key, new WeakReference<>(index));
            }
        }
    }
}
