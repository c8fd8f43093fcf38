// Stands for Glide (com.bumptech.glide.Glide) under its obfuscated name e.h.a.b (served by no
// registry): the members the code calls, handing on to Glide 4.12.
package e.h.a;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

public final class b {
    private b() {
    }

    /** The request manager retriever of the context's Glide. */
    public static b b(Context context) {
        return new b();
    }

    /** The request manager of a fragment. */
    public j a(Fragment fragment) {
        return new j(Glide.with(fragment));
    }
}
