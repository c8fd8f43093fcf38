// Stands for the Wi-Fi connect library's (WifiUtils fork, obfuscated e.t.b.*) network error passed to
// its disconnect callback.
package e.t.b.k;

public class a_2 extends Exception {
}
