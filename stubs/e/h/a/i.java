// Stands for Glide's RequestBuilder under its obfuscated name (e.h.a.*, served by no registry):
// the members the code calls, handing on to Glide 4.12's.
package e.h.a;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;

public final class i {
    private RequestBuilder<Drawable> builder;

    i(RequestBuilder<Drawable> builder) {
        this.builder = builder;
    }

    /** diskCacheStrategy(strategy). */
    public i a(e.h.a.p.o.k strategy) {
        builder = builder.diskCacheStrategy(strategy.strategy);
        return this;
    }

    /** into(view). */
    public void a(ImageView view) {
        builder.into(view);
    }
}
