package app.lib.core.feature.ad.mediator.api;

import app.ad.core.adapter.AdAdapterFactory;

/**
 * Start settings of the ad service: enabled, load timeout, the config server's URL (empty for the
 * built-in one) and the factory of ad network adapters.
 */
public class AdConfig {
  public boolean enabled;
  public long timeout;
  public String url;
  public AdAdapterFactory requestFactory;
}
