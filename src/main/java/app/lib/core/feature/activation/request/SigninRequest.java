/*
 * TypedRequest whose response is BaseRequestEntity of SigninEntity; a non-null Type passed in
 * replaces the type the base request would resolve.
 */
package app.lib.core.feature.activation.request;

import app.lib.core.feature.network.builder.DataRequest;

import com.dorverel.transfer.feature.activation.publish.entity.SigninEntity;
import com.dorverel.transfer.library.base.entity.BaseRequestEntity;

import java.lang.reflect.Type;

public class SigninRequest extends TypedRequest<BaseRequestEntity<SigninEntity>> {
  public SigninRequest(DataRequest.RequestBuilder<BaseRequestEntity<SigninEntity>> builder, Type type) {
    super(builder, type);
  }
}
