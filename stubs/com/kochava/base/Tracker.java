package com.kochava.base;

import android.content.Context;

/**
 * Stand-in for the Kochava attribution SDK, a service that is not rebuilt (and not served): it
 * takes the configuration, but with no Kochava server behind it no attribution ever arrives, so
 * the listener is never called and {@link #getAttribution()} stays empty.
 */
public class Tracker {

  private static Configuration configuration;

  public static void configure(Configuration configuration) {
    Tracker.configuration = configuration;
  }

  /** The attribution JSON received so far: none. */
  public static String getAttribution() {
    return "";
  }

  public static class Configuration {
    final Context context;
    String appGuid;
    AttributionUpdateListener listener;

    public Configuration(Context context) {
      this.context = context;
    }

    public Configuration setAppGuid(String appGuid) {
      this.appGuid = appGuid;
      return this;
    }

    public Configuration setAttributionUpdateListener(AttributionUpdateListener listener) {
      this.listener = listener;
      return this;
    }
  }
}
