/*
 * Holds the ad mediation config and creates loaders from it. init reads a bundled asset as
 * fallback JSON, prefers the copy saved in shared preferences, parses it, sorts each placement's
 * requests and then calls updateConfig. updateConfig runs the fetch straight away when the network
 * is connected; otherwise it registers a receiver that gets the fetch as a runnable.
 * ConfigResponseHandler shares configLoading, retryCount, config and preferences with this class:
 * it stores a good reply in both, and on failure retries through updateConfig. createAdLoader
 * picks a parallel loader when parallelCount is above 1, and otherwise a sequential AdLoader.
 */
package app.ad.parallel;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.util.AppHelper;
import app.util.GsonUtils;
import app.common.env.prefs.SharedPrefsUtils;
import app.lib.core.feature.ad.mediator.AdGlobals;
import app.lib.core.feature.ad.mediator.api.AdConfig;
import app.ad.core.AdProvider;
import app.ad.core.adapter.AdAdapterFactory;
import app.ad.report.AdReporter;
import app.main.module.feature.network.request.ApiServiceFactory;
import app.core.module.feature.host.service.AppRuntimeService;
import app.player.media.util.MediaUtilsKt;

import com.dorverel.transfer.feature.ad.mediator.entity.AdPlacement;
import com.dorverel.transfer.feature.ad.mediator.entity.PlacementListEntity;
import com.dorverel.transfer.feature.ad.mediator.util.NetworkConnectedReceiver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class AdManager implements AdProvider {

  /**
   * The current placement list. It is null until some JSON has parsed, and a successful fetch
   * replaces it entirely.
   */
  public PlacementListEntity config;
  public SharedPreferences preferences;
  /**
   * The AdConfig given to init. Its enabled flag, url and requestFactory are read later, and
   * createAdLoader returns null until init has set it.
   */
  public AdConfig listener;

  @Override
  public void init(AdConfig config) {
    final String preKey = "ad_config_key";

    String result = null;
    listener = config;

    // initialize global value
    AdGlobals.enabled = config.enabled;
    AdGlobals.timeout = config.timeout;

    Context context = AppHelper.getService(AppRuntimeService.class).getContext();
    preferences = SharedPrefsUtils.getSharedPreferences(context, "ad_sp");

    InputStreamReader ism = null;
    BufferedReader bf = null;
    try {
      // The asset is read line by line, with CRLF appended after each line. Any failure leaves
      // result null, so then only a saved preference can supply a config.
      ism = new InputStreamReader(context.getResources().getAssets().open(TEMPLATE_JSON_FILE_NAME));
      bf = new BufferedReader(ism);
      StringBuilder buffer = new StringBuilder();
      String line;
      while ((line = bf.readLine()) != null) {
        buffer.append(line);
        buffer.append("\r\n");
      }
      result = buffer.toString();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      try {
        if (bf != null) {
          bf.close();
        }
        if (ism != null) {
          ism.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    // The saved config takes priority; the asset text is only the default used when the key is
    // absent.
    String local = preferences.getString(preKey, result);
    if (!TextUtils.isEmpty(local)) {
      this.config = GsonUtils.fromJson(local, PlacementListEntity.class);
      // Sorting puts each placement's requests in the order AdRequest's compareTo defines, which
      // is the order AdLoader tries them in.
      sortAdRequests(this.config);
    }
    // Called even when no local config parsed, so a config is still fetched when neither source
    // gave one.
    updateConfig();
  }

  public void updateConfig() {
    AppHelper.logChunkedInfo(TAG, "update-config");
    Context context = AppHelper.getService(AppRuntimeService.class).getContext();
    Runnable onConnected =
        () -> { // Runs once the network is connected
          AppHelper.logChunkedInfo(TAG, "onNetworkConnected");
          // Defaults to true when no AdConfig is set. It only chooses between the two built-in
          // endpoints, and a non-empty listener.url overrides both.
          boolean sandbox = true;
          if (listener != null) {
            sandbox = listener.enabled;
          }
          AppHelper.logChunkedInfo(TAG, "reqConfig:" + sandbox);

          String url;
          if (listener == null || TextUtils.isEmpty(listener.url)) {
            if (sandbox) url = "https://api.test.example/api/adserver/mediation/get/";
            else url = "https://api.apk.example/api/adserver/mediation/get/";
          } else url = listener.url;

          if (this.config != null) {
            // retryCount is 0 on a first attempt and 1 or 2 on the delayed retries scheduled by
            // ConfigResponseHandler.onFailure, which picks the start or restart report.
            AdReporter.reportUpdateConfig(retryCount == 0 ? "start" : "restart", this.config.getVersioncode(), 0);
          }
          // Only one fetch runs at a time: a second trigger is reported with code 101 and dropped.
          // The handler clears the flag on both success and failure.
          if (configLoading) {
            if (this.config != null) {
              AdReporter.reportUpdateConfig("loading", this.config.getVersioncode(), 101);
            }
            return;
          }
          configLoading = true;

          AppHelper.logChunkedInfo(TAG, "reqConfig, start load");

          // The absolute url passed through @Url replaces this base URL for the call, as Retrofit
          // does for absolute @Url values.
          new ApiServiceFactory("https://api.test.example/")
              .create(ConfigService.class)
              .fetchConfig(url, new HashMap<>())
              .enqueue(new ConfigResponseHandler(this));
        };
    if (MediaUtilsKt.isNetworkConnected(context)) {
      AppHelper.logChunkedInfo(TAG, "isNetworkConected");
      onConnected.run();
    } else {
      AppHelper.logChunkedInfo(TAG, "network error, registerReceiver");
      // The fetch is deferred to NetworkConnectedReceiver, which is given the same runnable.
      context.registerReceiver(
          new NetworkConnectedReceiver(context, onConnected),
          new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }
  }

  public boolean configLoading = false;
  public int retryCount = 0;

  /**
   * Linear search that skips null entries and entries with an empty id; returns the first match,
   * or null when none matches or no config is loaded.
   */
  public final AdPlacement findPlacement(String placementId) {
    if (config == null || config.getAdPlacements() == null || config.getAdPlacements().isEmpty()) {
      return null;
    }
    for (int i = 0; i < config.getAdPlacements().size(); i++) {
      AdPlacement adPlacement = config.getAdPlacements().get(i);
      if (adPlacement == null) {
        continue;
      }
      if (TextUtils.isEmpty(adPlacement.getId())) {
        continue;
      }
      if (adPlacement.getId().equals(placementId)) {
        return adPlacement;
      }
    }
    return null;
  }

  /**
   * Sorts each placement's request list in place, so the entity passed in is itself changed; null
   * placements are skipped.
   */
  public final void sortAdRequests(PlacementListEntity entity) {
    if (entity == null || entity.getAdPlacements() == null || entity.getAdPlacements().isEmpty()) {
      return;
    }
    List<AdPlacement> adPlacements = entity.getAdPlacements();
    for (int i = 0; i < adPlacements.size(); i++) {
      AdPlacement adPlacement = adPlacements.get(i);
      if (adPlacement != null) {
        Collections.sort(adPlacement.getAdRequests());
      }
    }
  }

  private static final String TAG = "ad-manager";
  private static final String TEMPLATE_JSON_FILE_NAME = "ad_mediation_default_config";

  @Override
  public synchronized app.ad.core.AdLoader createAdLoader(Context context, String placementId) {
    if (context == null) {
      return null;
    }
    if (TextUtils.isEmpty(placementId)) {
      return null;
    }
    if (listener == null) {
      return null;
    }

    AdPlacement placement = findPlacement(placementId);
    if (placement == null) {
      return null;
    }

    AdAdapterFactory factory = listener.requestFactory;
    String sessionKey = this.config.getVersioncode();
    // For example, parallelCount 3 gives an AdLoaderParallel, while 0 or 1 gives the sequential
    // AdLoader, which receives placement.clone() rather than the config's own object.
    if (placement.getParallelCount() > 1) {
      return new AdLoaderParallel(placement, factory, sessionKey);
    } else {
      return new AdLoader(context, placement.clone(), factory, sessionKey);
    }
  }
}
