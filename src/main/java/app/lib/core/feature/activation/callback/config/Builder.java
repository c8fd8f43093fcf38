package app.lib.core.feature.activation.callback.config;

/**
 * Settings of the activation requests, made into a {@link RequestConfig} by {@link #build()}.
 */
public class Builder {
  public String baseUrl;
  public String apiPath;
  public String apiPathAlt;
  public String apiPathOther;
  public ParamProvider2 paramProvider;
  public DidCallback didCallback;
  public SigninCallback signinCallback;

  public RequestConfig build() {
    return new RequestConfig(this);
  }
}
