package app.lib.core.feature.activation.callback.config;

/**
 * Told of an activation request that failed for good.
 */
public interface ErrorHandler {
  void onError(Exception e);
}
