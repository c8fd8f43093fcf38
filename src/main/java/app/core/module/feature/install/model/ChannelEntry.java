package app.core.module.feature.install.model;

/**
 * One value to read from the channel info, by its key.
 */
public class ChannelEntry {
  public final String key;

  public ChannelEntry(String key) {
    this.key = key;
  }
}
