/*
 * Getters return the referrer string and both second-count timestamps as constructed.
 */
package com.huawei.hms.ads.installreferrer.api;

/**
 * Part of the Huawei install referrer stand-in (see {@link InstallReferrerClient}): one answer.
 */
public class ReferrerDetails {
  private final String installReferrer;
  private final long clickSeconds;
  private final long installSeconds;

  public ReferrerDetails(String installReferrer, long clickSeconds, long installSeconds) {
    this.installReferrer = installReferrer;
    this.clickSeconds = clickSeconds;
    this.installSeconds = installSeconds;
  }

  public String getInstallReferrer() {
    return installReferrer;
  }

  public long getReferrerClickTimestampSeconds() {
    return clickSeconds;
  }

  public long getInstallBeginTimestampSeconds() {
    return installSeconds;
  }
}
