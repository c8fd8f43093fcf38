package app.lib.core.feature.network.retry;

import app.lib.core.feature.network.builder.listener.RequestListener;

/**
 * Passes results on to listener; a failed request is sent again up to retryCount times first.
 */
public class RetryRequestListener<T> implements RequestListener<T> {

  public int retryCount;
  public final app.main.module.feature.network.client.callback.RequestListener<T> listener;

  public RetryRequestListener(int retryCount, app.main.module.feature.network.client.callback.RequestListener<T> listener) {
    this.retryCount = retryCount;
    this.listener = listener;
  }

  /** True while a retry is left, counting it. */
  public synchronized boolean retry() {
    return retryCount-- > 0;
  }

  @Override
  public void onSuccess(T result) {
    listener.onSuccess(result);
  }

  @Override
  public void onFailure(int code, String message) {
    listener.onFailure(code, message);
  }
}
