package e.l.a.c.d1.x;

import app.media.kit.library.player.source.SegmentInfo;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

/**
 * The extractor host hooks of the modified, renamed ExoPlayer copy ("g" under extractor.host), as
 * the app's media source and player implement them: a(brand, available) sniffed brand, a(moov,
 * available) moov size read, a(list) index segments, d(path) encrypted path; w/z/u/v/s describe
 * the encrypted media (present, track, offset, size, count); q/c/e/A are the copy's delegate
 * hooks. ExoPlayer 2.19.1 has no such hooks, so only the app's own code calls them.
 */
public interface g extends ExtractorHost {
    boolean a(String brand, long available);

    void a(long moovSize, long available);

    void a(List<SegmentInfo> segments);

    default boolean d(String path) {
        return false;
    }

    default boolean w() {
        return false;
    }

    default int z() {
        return 0;
    }

    default long u() {
        return 0;
    }

    default int v() {
        return 0;
    }

    default int s() {
        return 0;
    }

    default int q() {
        return 0;
    }

    default boolean c() {
        return false;
    }

    default Object e(int index) throws e.l.a.c.d1.t.a_2.a_3, IllegalAccessException, NoSuchMethodException,
            InvocationTargetException {
        return null;
    }

    default Object A() throws e.l.a.c.d1.t.a_2.a_3, IllegalAccessException, NoSuchMethodException,
            InvocationTargetException {
        return null;
    }
}
