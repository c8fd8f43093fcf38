// Stands for Glide's DiskCacheStrategy (com.bumptech.glide.load.engine) under its obfuscated name
// e.h.a.p.o.k (served by no registry): the constants the code uses, each Glide 4.12's own.
package e.h.a.p.o;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public final class k {
    /** RESOURCE, the fourth of Glide's strategies (ALL, NONE, DATA, RESOURCE, AUTOMATIC). */
    public static final k d = new k(DiskCacheStrategy.RESOURCE);

    public final DiskCacheStrategy strategy;

    private k(DiskCacheStrategy strategy) {
        this.strategy = strategy;
    }
}
