package com.huawei.hms.ads.installreferrer.api;

import android.content.Context;

/**
 * Stand-in for Huawei's install referrer client (HMS / AppGallery, not served and not rebuilt):
 * there is no AppGallery behind it, so a connection always finishes with FEATURE_NOT_SUPPORTED (2)
 * and no referrer is given.
 */
public class InstallReferrerClient {
  public static final int OK = 0;
  public static final int SERVICE_UNAVAILABLE = 1;
  public static final int FEATURE_NOT_SUPPORTED = 2;

  public static Builder newBuilder(Context context) {
    return new Builder();
  }

  public void startConnection(InstallReferrerStateListener listener) {
    listener.onInstallReferrerSetupFinished(FEATURE_NOT_SUPPORTED);
  }

  public ReferrerDetails getInstallReferrer() {
    throw new IllegalStateException("not connected");
  }

  public void endConnection() {
  }

  public static class Builder {
    public InstallReferrerClient build() {
      return new InstallReferrerClient();
    }
  }
}
