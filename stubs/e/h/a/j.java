// Stands for Glide's RequestManager under its obfuscated name (e.h.a.*, served by no registry):
// the members the code calls, handing on to Glide 4.12's.
package e.h.a;

import com.bumptech.glide.RequestManager;

public final class j {
    private final RequestManager manager;

    j(RequestManager manager) {
        this.manager = manager;
    }

    /** load(path). */
    public i a(String path) {
        return new i(manager.load(path));
    }
}
