package app.core.module.feature.install.reader;

import app.core.module.feature.install.model.ChannelEntry;

import java.util.List;
import java.util.Map;

/**
 * Reads the channel info of an APK as a map.
 */
public interface ChannelMapReader {
  Map<String, String> readChannelMap(String apkPath, boolean v2, List<ChannelEntry> entries);
}
