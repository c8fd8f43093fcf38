// Plain stand-in for SVGAPlayer's SVGAVideoEntity under its obfuscated name e.q.a.n (served by no
// registry; the renderer is not rebuilt): the animation file it was read from, with no frames.
package e.q.a;

public final class n {
    public final String name;

    public n(String name) {
        this.name = name;
    }
}
