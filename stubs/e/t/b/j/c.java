// Stands for the Wi-Fi connect library's (WifiUtils fork, obfuscated e.t.b.*) connection result
// listener: a() on success, a(code) on failure.
package e.t.b.j;

public interface c {
    void a();

    void a(a_2 errorCode);
}
