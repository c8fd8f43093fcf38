// Plain stand-in for SVGAPlayer's SVGACallback under its obfuscated name e.q.a.b (served by no
// registry): a = onFinished, a(frame, percentage) = onStep, b = onRepeat.
package e.q.a;

public interface b {
    void a();

    void a(int frame, double percentage);

    void b();

    void onPause();
}
