/*
 * Builds POST request builders for the activation calls, using the RequestConfig held by
 * ConfigManager.
 */
package app.lib.core.feature.activation.request;

import app.util.AppHelper;
import app.lib.core.feature.activation.callback.config.RequestConfig;
import app.lib.core.feature.activation.manager.ConfigManager;
import app.lib.core.feature.network.builder.DataRequest;
import app.lib.core.feature.network.builder.listener.RequestListener;
import app.lib.core.feature.network.retry.RetryRequestListener;
import app.main.module.feature.player.util.NetworkDefaults;

import java.util.HashMap;
import java.util.Map;

public class RequestFactory {

  /**
   * Create a network request wrapper object
   *
   * @param method Request type; selects the common parameters and the API path
   * @param param Parameters carried by the request
   * @param iModuleRequestListener network request result callback
   * @return the request builder
   */
  public static DataRequest.RequestBuilder createRequest(
      int method, Map<String, String> param, RequestListener iModuleRequestListener) {
    // ConfigManager must already hold a RequestConfig, because its base URL and paths are read
    // below.
    RequestConfig requestConfig = ConfigManager.INSTANCE().requestConfig;

    Map<String, String> params;

    // Codes 50000, 50001 and 50002 start from AppHelper's common parameters plus the extras for
    // that code; any other code starts from an empty map.
    switch (method) {
      case 50000:
        params = AppHelper.getCommonParams();
        AppHelper.putExtraParams(params, 50000);
        break;
      case 50001:
        params = AppHelper.getCommonParams();
        AppHelper.putExtraParams(params, 50001);
        break;
      case 50002:
        params = AppHelper.getCommonParams();
        AppHelper.putExtraParams(params, 50002);
        break;
      default:
        params = new HashMap<>();
        break;
    }

    // Caller parameters are added last, so they override a common or extra key with the same name.
    if (param != null && !param.isEmpty()) {
        params.putAll(param);
    }

    DataRequest.RequestBuilder builder = new DataRequest.RequestBuilder();
    builder.baseUrl = requestConfig.baseUrl;
    String path = "";
    // 50000 maps to apiPath, 50001 to apiPathAlt and 50002 to apiPathOther; any other code keeps
    // the empty path.
    switch (method) {
      case 50000:
        path = requestConfig.apiPath;
        break;
      case 50001:
        path = requestConfig.apiPathAlt;
        break;
      case 50002:
        path = requestConfig.apiPathOther;
        break;
    }
    builder.path = path;
    builder.method = 2;
    builder.params = params;
    // The caller's listener is wrapped in a RetryRequestListener constructed with 3.
    builder.listener = new RetryRequestListener(3, iModuleRequestListener);
    builder.verifyResponse = false;
    builder.defaultConfig = NetworkDefaults.createDefaultConfig();
    return builder;
  }
}
