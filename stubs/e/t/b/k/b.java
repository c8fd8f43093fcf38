// Stands for the Wi-Fi connect library's (WifiUtils fork, obfuscated e.t.b.*) disconnect callback:
// a() on success, a(error) on failure.
package e.t.b.k;

public interface b {
    void a();

    void a(a_2 error);
}
