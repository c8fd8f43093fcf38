// Stands for the Wi-Fi connect library's (WifiUtils fork, obfuscated e.t.b.*) Android 10 network
// states, which the app publishes to its observers.
package e.t.b;

public enum c {
    START_CONNECT_ANDROID_Q, LOST_ANDROID_Q, AVAILABLE_ANDROID_Q, UNAVAILABLE_ANDROID_Q
}
