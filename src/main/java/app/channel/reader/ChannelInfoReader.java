/*
 * Reads the channel data kept in an APK's zip comment and parses it into a map, using the given
 * format flag and entries.
 */
package app.channel.reader;

import android.text.TextUtils;

import app.core.module.feature.install.model.ChannelEntry;
import app.core.module.feature.install.reader.ChannelMapReader;
import app.player.media.util.MediaUtilsKt;
import app.support.tools.io.apk.channel.util.FileUtil;

import java.io.File;
import java.util.List;
import java.util.Map;

public class ChannelInfoReader implements ChannelMapReader {

    @Override
    public Map<String, String> readChannelMap(String apkPath, boolean v2, List<ChannelEntry> entries) {
        // Returns null for an empty path, and also for an APK whose zip comment is empty.
        if (TextUtils.isEmpty(apkPath)) {
            return null;
        }
        String extraInfo = "";
        if (!TextUtils.isEmpty(apkPath)) {
            extraInfo = FileUtil.readZipComment(new File(apkPath));
        }
        if (!TextUtils.isEmpty(extraInfo)) {
            return MediaUtilsKt.parseChannelMap(extraInfo, v2, entries);
        }
        return null;
    }

}
