/*
 * Loads the channel info kept in the installed APK's zip comment, saves the raw text in string
 * settings and passes it to the inherited parseData. restoreV2Channel replays the saved text on
 * later runs without reading the APK. Only readV2Channel notifies the callback; restoring does
 * not.
 */
package app.channel.v2;

import android.text.TextUtils;

import app.core.module.common.base.log.LogAdapter;
import app.core.module.common.base.log.LogManager;
import app.core.module.common.base.log.LogWriter;
import app.core.module.feature.install.api.V2ChannelLoader;
import app.core.module.feature.install.impl.info.ChannelInfo;
import app.main.shared.feature.channel.loader.base.BaseChannelLoader;
import app.main.shared.feature.channel.loader.parser.AttributionData;
import app.core.module.feature.install.model.AttributionCallback;
import app.player.media.util.MediaUtilsKt;
import app.util.AppHelper;
import app.support.tools.io.apk.channel.util.FileUtil;

import java.io.File;

public class ChannelV2Reader extends BaseChannelLoader implements V2ChannelLoader {

    public AttributionCallback callback = null;

    @Override
    public void readV2Channel() {
        String apkPath = AppHelper.getApkPath();
        if (TextUtils.isEmpty(apkPath)) {
            return;
        }

        File file = new File(apkPath);
        if (!file.exists()) {
            return;
        }
        String extraInfo = FileUtil.readZipComment(file);
        if (TextUtils.isEmpty(extraInfo)) {
            return;
        }

        // The text is persisted so that restoreV2Channel can parse the same text later without
        // opening the APK again.
        MediaUtilsKt.setStringSetting("key_v2_intact_info", extraInfo);

        String message = " Save V2 extraInfo = " + extraInfo;
        Object[] args = new Object[0];
        LogAdapter printer = LogManager.printer;
        // Logs the saved text at level 4 under a built tag. The tag is set on the writer only when
        // buildTag returns a non-null value.
        String tag = LogManager.buildTag("Walle");
        LogWriter writer = (LogWriter) printer;
        if (tag != null) {
            writer.localTag.set(tag);
        }
        ((LogWriter) LogManager.printer).log(4, null, message, args);
        parseData(extraInfo);

        // The callback receives the attributionData field inherited from the base loader, and it
        // does so after parseData has run.
        if (callback != null) {
            callback.onAttribution(attributionData);
        }
    }

    @Override
    public AttributionData createParser(String channel) {
        return new ChannelInfo(channel);
    }

    @Override
    public void restoreV2Channel() {
        String extraInfo = MediaUtilsKt.getStringSetting("key_v2_intact_info", "");
        if (!TextUtils.isEmpty(extraInfo)) {
            parseData(extraInfo);
        }

    }

}
