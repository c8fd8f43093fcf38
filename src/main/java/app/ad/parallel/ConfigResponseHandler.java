/*
 * Handles the result of the config fetch started by AdManager.updateConfig and updates that
 * manager's state. Both outcomes clear configLoading so the next updateConfig can fetch again. A
 * reply counts only when it is successful and has a body with status 1 and non-null data; it is
 * then sorted, saved under ad_config_key and made the live config. A network failure schedules
 * updateConfig again one second later on the main thread, at most twice in a row.
 */
package app.ad.parallel;

import android.os.Handler;
import android.os.Looper;

import app.util.AppHelper;
import app.util.GsonUtils;
import app.ad.report.AdReporter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.dorverel.transfer.feature.ad.mediator.entity.PlacementListEntity;
import com.dorverel.transfer.library.base.entity.BaseRequestEntity;

public class ConfigResponseHandler implements Callback<BaseRequestEntity<PlacementListEntity>> {
  public final AdManager manager;

  public ConfigResponseHandler(AdManager adManager) {
    this.manager = adManager;
  }

  @Override
  public void onResponse(
      Call<BaseRequestEntity<PlacementListEntity>> call,
      Response<BaseRequestEntity<PlacementListEntity>> response) {
    final AdManager adMgr = this.manager;
    adMgr.configLoading = false;
    // Any reply resets the count, even a rejected one, so later network failures get their two
    // retries again.
    adMgr.retryCount = 0;
    PlacementListEntity tmp;
    if (!response.isSuccessful()
        || response.body() == null
        || response.body().getStatus() != 1
        || response.body().getData() == null) {
      AppHelper.logError("AdManagerImp", "init config onResponse failed:");
      if (adMgr.config != null) {
        AdReporter.reportUpdateConfig("fail", adMgr.config.getVersioncode(), 4);
      }
    } else {
      tmp = response.body().getData();
      adMgr.sortAdRequests(tmp);
      AdReporter.reportUpdateConfig("suc", tmp.getVersioncode(), 0);
      // Saved before replacing config, so the next init starts from this reply rather than the
      // bundled asset.
      adMgr.preferences.edit().putString("ad_config_key", GsonUtils.toJson(tmp)).apply();
      adMgr.config = tmp;
      AppHelper.logChunkedInfo(
          "AdManagerImp",
          new StringBuilder()
              .append("init config success:")
              .append(GsonUtils.toJson(adMgr.config))
              .toString());
    }
  }

  @Override
  public void onFailure(Call<BaseRequestEntity<PlacementListEntity>> call, Throwable throwable) {
    final AdManager adMgr = this.manager;
    adMgr.configLoading = false;
    AppHelper.logError(
        "AdManagerImp", new StringBuilder().append("init config failed:").append(throwable.getMessage()).toString());
    if (adMgr.config != null) {
      AdReporter.reportUpdateConfig("fail", adMgr.config.getVersioncode(), 2);
    }
    int i = adMgr.retryCount;
    // Trace: the first failure sees 0, sets 1 and retries; the second sees 1, sets 2 and retries;
    // the third sees 2 and resets to 0 without retrying. Every failure is reported with code 2.
    if (i < 2) {
      adMgr.retryCount = i + 1;
      new Handler(Looper.getMainLooper())
          .postDelayed(
              new Runnable() {
                @Override
                public void run() {
                  adMgr.updateConfig();
                }
              },
              1000);
      return;
    }
    adMgr.retryCount = 0;
  }
}
