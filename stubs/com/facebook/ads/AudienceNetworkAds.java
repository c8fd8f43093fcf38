package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for Facebook Audience Network, an ad service that is not rebuilt (and not served): no
 * network stands behind it, so initialising it always reports failure and no ad is served.
 */
public class AudienceNetworkAds {

  public static InitSettingsBuilder buildInitSettings(Context context) {
    return new InitSettingsBuilder();
  }

  public interface InitListener {
    void onInitialized(InitResult result);
  }

  public static class InitResult {
    public boolean isSuccess() {
      return false;
    }
  }

  public static class InitSettingsBuilder {
    private InitListener listener;

    public InitSettingsBuilder withInitListener(InitListener listener) {
      this.listener = listener;
      return this;
    }

    public void initialize() {
      if (listener != null) {
        listener.onInitialized(new InitResult());
      }
    }
  }
}
