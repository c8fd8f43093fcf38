package com.dorverel.share.transfer;

/** The build's constants (Maven writes no BuildConfig): a release build. */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.dorverel.share.transfer";
    public static final String BUILD_TYPE = "release";
}
