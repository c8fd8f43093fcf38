/*
 * Checked exception for a failed request; its message is the given msg.
 */
package app.lib.core.feature.activation.request;

public class RequestException extends Exception {
  public RequestException(int status, String msg) {
    super(msg);
  }
}
