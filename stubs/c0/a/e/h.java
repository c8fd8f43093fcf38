// Stands for skin-support's SkinCompatSupportable under its obfuscated name c0.a.e.h (skin-support,
// not served): a view that re-reads its skinned colors in applySkin().
package c0.a.e;

public interface h {
    void applySkin();
}
