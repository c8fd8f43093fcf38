/*
 * Receives a SigninEntity on success, or the exception on failure.
 */
package app.lib.core.feature.activation.callback.config;

import com.dorverel.transfer.feature.activation.publish.entity.SigninEntity;

public interface SigninCallback {
  void onSuccess(SigninEntity result);

  void onError(Exception e);
}
