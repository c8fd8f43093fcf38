// Plain stand-in for SVGAPlayer's SVGADynamicEntity under its obfuscated name e.q.a.e (served by no
// registry): the texts and images put into an animation; the code puts none.
package e.q.a;

public final class e_2 {
}
