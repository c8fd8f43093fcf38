/*
 * Same shape as DidCallback: one DidEntity on success, or an exception.
 */
package app.lib.core.feature.activation.callback.config;

import com.dorverel.transfer.feature.activation.publish.entity.DidEntity;

public interface DidResultCallback {
  void onSuccess(DidEntity data);

  void onError(Exception e);
}
