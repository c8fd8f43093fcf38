/*
 * Supplies three maps of string request parameters: sign-in, common and device.
 */
package app.lib.core.feature.activation.callback.config;

import java.util.Map;

public interface ParamProvider2 {
    Map<String, String> getSigninParams();
    Map<String, String> getCommonParams();
    Map<String, String> getDeviceParams();

}
