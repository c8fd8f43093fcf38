package app.core.module.feature.install.api;

/**
 * The channel written into this app's APK: read afresh, or restored from the saved copy.
 */
public interface V2ChannelLoader {
  void readV2Channel();

  void restoreV2Channel();
}
