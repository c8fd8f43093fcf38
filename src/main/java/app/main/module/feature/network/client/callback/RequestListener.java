package app.main.module.feature.network.client.callback;

/**
 * Result of a request, on the main thread.
 */
public interface RequestListener<T> {
  void onSuccess(T result);

  void onFailure(int code, String message);
}
