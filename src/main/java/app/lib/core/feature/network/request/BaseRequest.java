/*
 * Renames the activation builder's fields onto the ones the base request sends from: baseUrl
 * becomes host, path becomes api and defaultConfig becomes config. This runs inside the super
 * call, before the base constructor stores the builder.
 */
package app.lib.core.feature.network.request;

import app.lib.core.feature.network.builder.DataRequest;

/**
 * A request from a {@link DataRequest.RequestBuilder}, sent to baseUrl + path.
 */
public class BaseRequest<T> extends app.main.module.feature.network.request.BaseRequest<T> {

  public BaseRequest(DataRequest.RequestBuilder<T> builder) {
    super(adapt(builder));
  }

  private static <T> DataRequest.RequestBuilder<T> adapt(DataRequest.RequestBuilder<T> builder) {
    builder.host = builder.baseUrl;
    builder.api = builder.path;
    builder.config = builder.defaultConfig;
    return builder;
  }
}
