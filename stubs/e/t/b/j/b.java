// Stands for the Wi-Fi connect library's (WifiUtils fork, obfuscated e.t.b.*) Android 10 network
// availability listener: start, lost, available, unavailable.
package e.t.b.j;

public interface b {
    void a();

    void b();

    void c();

    void d();
}
