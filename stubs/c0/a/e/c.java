// Stands for skin-support's SkinCompatHelper under its obfuscated name c0.a.e.c (skin-support, not
// served): only checkResourceId, which keeps app resource ids and drops the rest.
package c0.a.e;

public final class c {
    private c() {
    }

    /** checkResourceId(id): the id when it is an app or framework resource, else 0. */
    public static int a(int resId) {
        int packageId = resId >>> 24;
        return packageId == 0x7f || packageId == 0x01 ? resId : 0;
    }
}
