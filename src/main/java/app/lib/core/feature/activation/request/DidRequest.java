/*
 * Same in code as DidInfoRequest: a TypedRequest for BaseRequestEntity of DidEntity, with the
 * parse type supplied by the caller.
 */
package app.lib.core.feature.activation.request;

import app.lib.core.feature.network.builder.DataRequest;

import com.dorverel.transfer.feature.activation.publish.entity.DidEntity;
import com.dorverel.transfer.library.base.entity.BaseRequestEntity;

import java.lang.reflect.Type;

public class DidRequest extends TypedRequest<BaseRequestEntity<DidEntity>> {
  public DidRequest(DataRequest.RequestBuilder<BaseRequestEntity<DidEntity>> builder, Type type) {
    super(builder, type);
  }
}
