/*
 * BaseRequest that can be given an explicit response Type for parsing; the DID and sign-in
 * requests use it to name their generic response types.
 */
package app.lib.core.feature.activation.request;

import app.lib.core.feature.network.builder.DataRequest;
import app.lib.core.feature.network.request.BaseRequest;

import java.lang.reflect.Type;

public class TypedRequest<T> extends BaseRequest<T> {

  public Type type;

  public TypedRequest(DataRequest.RequestBuilder<T> builder, Type type) {
    super(builder);
    this.type = type;
  }

  @Override
  public boolean dataNeedDecode() {
    return super.dataNeedDecode();
  }

  @Override
  public Type resovleClazzInfo() {
    // A null type falls back to the base class's resolution, and dataNeedDecode keeps the base
    // behaviour unchanged.
    if (type != null) {
      return type;
    } else {
      return super.resovleClazzInfo();
    }
  }
}
