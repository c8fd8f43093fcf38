package app.lib.core.feature.network.builder;

import app.main.module.feature.network.client.NetworkConfig;
import app.main.module.feature.network.client.Request;

/**
 * The request builder under the names the activation requests use: baseUrl and path for host and
 * api, defaultConfig for config.
 */
public class DataRequest {
  public static class RequestBuilder<T> extends Request.RequestBuilder<T> {
    public String baseUrl;
    public String path;
    public boolean verifyResponse;
    public NetworkConfig defaultConfig;
  }
}
