package app.main.module.feature.network.client;

import app.main.module.feature.network.client.callback.RequestListener;

import java.util.Map;

/**
 * What a request is made of; {@link app.main.module.feature.network.request.BaseRequest} sends it.
 */
public class Request {
  public static class RequestBuilder<T> {
    public String host;
    public String api;
    /** 2 posts params as a form, anything else sends them as a GET query. */
    public int method;
    public RequestListener<T> listener;
    public boolean needEncrypt;
    public Map<String, String> params;
    public NetworkConfig config;
  }
}
