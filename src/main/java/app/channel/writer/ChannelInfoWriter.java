/*
 * Writes channel info into an APK's zip comment, but only when it is given both a path and
 * non-empty text.
 */
package app.channel.writer;

import android.text.TextUtils;

import callback.ValueCallback;
import app.sign.apk.block.ApkSignatureException;
import app.support.tools.io.apk.channel.util.FileUtil;

import java.io.File;
import java.io.IOException;

public class ChannelInfoWriter implements ValueCallback {

    @Override
    public void onResult(String apkPath, String channelInfo) {
        if (TextUtils.isEmpty(channelInfo)) {
            return;
        }
        if (TextUtils.isEmpty(apkPath)) {
            return;
        }

        // IO failures and signature failures are only printed, so the caller gets no signal that
        // the write failed.
        try {
            FileUtil.writeZipComment(new File(apkPath), channelInfo);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ApkSignatureException e) {
            e.printStackTrace();
        }
    }
}
