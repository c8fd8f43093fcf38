// Stands for the Wi-Fi connect helper library (WifiUtils, a fork not served by any registry; e.t.b.*
// is its obfuscated name): the builder interface the app holds. Implemented by
// com.thanosfisherman.wifiutils.WifiUtils in this folder.
package e.t.b;

public interface h {
    /** Joins the network ssid with password pwd; the outcome goes to the listener. */
    void connectWith(String ssid, String pwd, e.t.b.j.c listener);

    /** Stops watching the current join (its broadcasts and its timeout). */
    void b();
}
