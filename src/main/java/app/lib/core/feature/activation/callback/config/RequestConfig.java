/*
 * Settings for the activation requests: the base URL and the three API paths that RequestFactory
 * reads, plus callbacks, a parameter provider and display flags. All fields are public and can be
 * assigned directly after construction.
 */
package app.lib.core.feature.activation.callback.config;

import android.app.Activity;

import app.core.module.feature.install.model.AttributionCallback;
import app.lib.core.feature.utils.attribution.AttributionTracker;

public class RequestConfig {
  public String baseUrl;
  public String apiPath;
  public String apiPathAlt;
  public String apiPathOther;
  public SigninCallback signinCallback;
  public DidCallback didCallback;
  public DidResultCallback didResultCallback;
  public ErrorHandler errorHandler;
  public boolean enableLoad = true;
  public boolean enableCache = true;
  public String title = "";
  public String subtitle = "";
  public boolean showTitle = true;

  public boolean showBack = true;

  public boolean useDefaultUi = false;

  public ParamProvider2 paramProvider;
  public Class<? extends Activity> activityClass;
  public boolean forceRefresh = false;

  public boolean showSplash = true;
  public boolean showBanner = true;
  public AttributionCallback attributionCallback = null;
  public AttributionTracker attributionTracker = null;

  /**
   * Copies the base URL, the three paths, the parameter provider and the DID and sign-in
   * callbacks; didResultCallback, errorHandler and the flags keep the values declared above.
   */
  public RequestConfig(Builder builder) {
    baseUrl = builder.baseUrl;
    apiPath = builder.apiPath;
    apiPathAlt = builder.apiPathAlt;
    apiPathOther = builder.apiPathOther;
    paramProvider = builder.paramProvider;
    didCallback = builder.didCallback;
    signinCallback = builder.signinCallback;
  }
}
