package app.media.kit.library.player.source.cache;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Media indexes kept per source URI, so that opening the same file again needs no new index. An
 * index is kept weakly (weakCache) until a player opens its file, which keeps it strongly
 * (strongCache) while it plays. cache is the view the extractors use: what they put is kept weakly,
 * what they get is looked up in both.
 */
public final class IndexCache {
    public static final Map<String, Reference<Object>> weakCache = new ConcurrentHashMap<>();
    public static final Map<String, Object> strongCache = new ConcurrentHashMap<>();
    public static final IndexCache INSTANCE = new IndexCache();

    public final Store cache = new Store();

    public static IndexCache getInstance() {
        return INSTANCE;
    }

    public Object get(String key) {
        return cache.get(key);
    }

    public static final class Store {
        public Object get(String key) {
            Object value = strongCache.get(key);
            if (value == null) {
                Reference<Object> reference = weakCache.get(key);
                value = reference != null ? reference.get() : null;
            }
            return value;
        }

        public void put(String key, Object value) {
            weakCache.put(key, new WeakReference<>(value));
        }
    }
}
