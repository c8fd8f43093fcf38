package com.huawei.hms.ads.installreferrer.api;

/**
 * Part of the Huawei install referrer stand-in (see {@link InstallReferrerClient}).
 */
public interface InstallReferrerStateListener {
  void onInstallReferrerSetupFinished(int responseCode);

  void onInstallReferrerServiceDisconnected();
}
