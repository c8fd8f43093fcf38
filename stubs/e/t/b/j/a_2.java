// Stands for the Wi-Fi connect library's (WifiUtils fork, obfuscated e.t.b.*) connection error codes.
package e.t.b.j;

public enum a_2 {
    COULD_NOT_ENABLE_WIFI, COULD_NOT_CONNECT, AUTHENTICATION_ERROR_OCCURRED, TIMEOUT_OCCURRED,
    ANDROID_10_IMMEDIATELY_DROPPED_CONNECTION
}
