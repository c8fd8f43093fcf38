/*
 * Three events for a config load: start, success with a RequestConfig, and failure.
 */
package e.a.a.a.e.callback;

import app.lib.core.feature.activation.callback.config.RequestConfig;

public interface ConfigCallback {
  void onStart();
  void onSuccess(RequestConfig config);
  void onFailure();
}
