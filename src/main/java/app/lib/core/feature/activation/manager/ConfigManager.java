package app.lib.core.feature.activation.manager;

import app.lib.core.feature.activation.callback.config.RequestConfig;

/**
 * Holds the activation settings the app starts with.
 */
public class ConfigManager {
  private static final ConfigManager instance = new ConfigManager();

  public RequestConfig requestConfig;

  public static ConfigManager INSTANCE() {
    return instance;
  }
}
