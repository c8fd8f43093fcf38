// Plain stand-in for SVGAPlayer's SVGAParser under its obfuscated name e.q.a.h (served by no
// registry; the renderer is not rebuilt): a(name, completion) is decodeFromAssets. It decodes no SVGA
// data: an asset of that name completes as an animation with no frames, a missing one as an error.
package e.q.a;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public final class h {
    private final Context context;

    public h(Context context) {
        this.context = context;
    }

    public void a(String name, c completion) {
        try (InputStream ignored = context.getAssets().open(name)) {
            completion.a(new n(name));
        } catch (IOException e) {
            completion.a();
        }
    }

    /** ParseCompletion: a(videoItem) = onComplete, a() = onError. */
    public interface c {
        void a(n videoItem);

        void a();
    }
}
