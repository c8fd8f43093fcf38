/*
 * Receives a DidEntity on success, or the exception on failure.
 */
package app.lib.core.feature.activation.callback.config;

import com.dorverel.transfer.feature.activation.publish.entity.DidEntity;

public interface DidCallback {
  void onSuccess(DidEntity result);

  void onError(Exception e);
}
