/*
 * Runs on whichever thread calls run(). It reads the advertising id through AppHelper and logs and
 * swallows any Throwable. Then it reports to callback, if one is set, either the id or a failure;
 * with no callback the result is dropped.
 */
package app.player.media.util;

import android.text.TextUtils;

import app.common.CommonEnv;
import app.util.AppHelper;

/**
 * Asks Google Play services for the advertising id, on the calling (background) thread.
 */
public class FetchGaidTask implements Runnable {

  public GaidCallback callback;

  @Override
  public void run() {
    String gaid = null;
    try {
      AdvertisingInfo info = AppHelper.getAdvertisingIdInfo(CommonEnv.getContext());
      gaid = info == null ? null : info.getId();
    } catch (Throwable e) {
      AppHelper.logWarnWithThrowable("FetchGaidTask", "no advertising id", e);
    }
    if (callback == null) {
      return;
    }
    // An empty id counts as a failure, the same as null or an error.
    if (TextUtils.isEmpty(gaid)) {
      callback.onGaidFailed();
    } else {
      callback.onGaidReceived(gaid);
    }
  }

  public interface GaidCallback {
    void onGaidReceived(String advertisingId);

    void onGaidFailed();
  }
}
