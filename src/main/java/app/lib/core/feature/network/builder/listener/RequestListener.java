package app.lib.core.feature.network.builder.listener;

/**
 * Result of an activation request, on the main thread.
 */
public interface RequestListener<T> extends app.main.module.feature.network.client.callback.RequestListener<T> {
}
