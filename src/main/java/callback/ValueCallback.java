/*
 * Callback that receives one string value together with its string key.
 */
package callback;

public interface ValueCallback {
    void onResult(String key, String value);
}
