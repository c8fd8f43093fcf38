package app.main.module.feature.network.client;

/**
 * Connection settings of a request.
 */
public class NetworkConfig {
  public long timeoutMillis = 15_000;
}
