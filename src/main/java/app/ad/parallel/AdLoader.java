/*
 * Loads one ad for a placement by trying its ad requests in list order, one at a time, until one
 * fills. load starts a walk. requestNext takes the request at requestIndex, builds an adapter for
 * its platform and format, and hands it an AdRequestCallback. On no-fill or error that callback
 * advances requestIndex and calls requestNext again; on a fill it queues the ad and resets the
 * index. isLoadingAd stops a second walk from starting while a request is outstanding, and pollAd
 * takes queued ads from the front, oldest first.
 */
package app.ad.parallel;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util.AppHelper;
import app.ad.core.AdLoadCallback;
import app.ad.core.adapter.AdAdapter;
import app.ad.core.adapter.AdAdapterFactory;
import app.ad.core.adapter.AdAdapterParams;
import app.ad.core.model.AdItem;
import app.ad.report.AdReporter;
import app.ad.report.AdSkipGate;

import com.dorverel.transfer.feature.ad.mediator.entity.AdPlacement;
import com.dorverel.transfer.feature.ad.mediator.entity.AdRequest;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class AdLoader implements app.ad.core.AdLoader {

  public app.ad.core.AdLoader.AdLoadListener listener;
  public Context context;
  /**
   * Position in placement.getAdRequests() of the source being tried; it goes back to 0 after a
   * fill or a failed walk, so every walk begins at the first source.
   */
  public int requestIndex = 0;
  public AdPlacement placement;
  public AdAdapter adapter;
  public AdAdapterFactory requestFactory;
  /**
   * Filled ads, appended by AdRequestCallback and removed from the front by pollAd.
   */
  public List<AdItem> adQueue = new LinkedList<>();
  /**
   * Start of the current walk in milliseconds; failLoad reports with it and then sets it to 0, so
   * a walk's failure is reported once.
   */
  public long startTime;
  /**
   * Set while an adapter request is outstanding and cleared by the callback; volatile so a write
   * made on the callback's thread is seen by later reads on other threads.
   */
  public volatile boolean isLoadingAd = false;
  public AdLoadCallback callback;
  /**
   * New random UUID for each walk, passed to every start, fail and success report of that walk so
   * they can be matched.
   */
  public String requestId;
  public String sessionKey;

  public AdLoader(
      @NonNull Context context,
      @NonNull AdPlacement placement,
      @NonNull AdAdapterFactory requestFactory,
      @NonNull String sessionKey) {
    this.context = context;
    this.placement = placement;
    this.requestFactory = requestFactory;
    this.sessionKey = sessionKey;
  }

  @Override
  public synchronized void load(@Nullable AdLoadCallback callback) {
    AppHelper.logChunkedInfo("AdLoader", "loadAd->placement id:" + placement.getId());
    // While a walk is in flight the call is dropped, and the callback passed in is not stored.
    if (isLoadingAd) {
      return;
    }
    requestId = UUID.randomUUID().toString();
    this.callback = callback;
    AdReporter.reportStart(placement, sessionKey, requestId, "", "mediator");
    startTime = System.currentTimeMillis();
    requestNext();
  }

  /**
   * Iterate through top-to-bottom source list, initiate request.
   */
  public final void requestNext() {
    boolean shouldCheck;
    AdRequest adRequest;

    // Without a format no adapter can be made, so the listener gets error 5 and the walk stops
    // here.
    if (TextUtils.isEmpty(placement.getFormat())) {
      if (listener != null) {
        listener.onLoadError(5, "format is null");
      }
      shouldCheck = false;
    } else {
      adRequest = currentRequest();
      // Also reached when requestIndex runs past the list. For example, with 2 requests that both
      // fail the index becomes 2, currentRequest returns null, and failLoad(6) resets the index to
      // 0.
      if (adRequest == null || TextUtils.isEmpty(adRequest.getUnitid())) {
        failLoad(6, "adRequest or adUnitId is null");
        shouldCheck = false;
      } else {
        adapter = requestFactory.createAdapter(adRequest.getPlatform(), placement.getFormat());
        if (adapter != null) {
          if (isLoadingAd) {
            AppHelper.logError("AdLoader", "checkLoadAd->isLoadingAd:" + isLoadingAd);
          }
          shouldCheck = !isLoadingAd;
        } else {
          // No adapter exists for this platform and format, so code 7 is reported and the next
          // source is tried at once, without an adapter call.
          AdReporter.reportFail(
              placement,
              adRequest.getUnitid(),
              7,
              sessionKey,
              requestId,
              startTime);
          requestIndex++;
          requestNext();
          shouldCheck = false;
        }
      }
    }

    if (!shouldCheck) {
      return;
    }

    adRequest = currentRequest();
    if (adRequest == null || TextUtils.isEmpty(adRequest.getUnitid())) {
      failLoad(6, "adRequest or adUnitId is null");
    } else {
      AppHelper.logChunkedInfo(
          "AdLoader",
          new StringBuilder()
              .append("requestAd->adUnitId:")
              .append(adRequest.getUnitid())
              .append(";currentIndex:")
              .append(requestIndex)
              .toString());
      // A source the gate rejects is reported with code 9 and passed over exactly like one that
      // failed.
      if (AdSkipGate.shouldSkipLoad(adRequest)) {
        AppHelper.logChunkedInfo("AdLoader", "skip by too many no fill");
        AdReporter.reportFail(
            placement,
            adRequest.getUnitid(),
            9,
            sessionKey,
            requestId,
            System.currentTimeMillis(),
            adRequest.getPlatform());
        isLoadingAd = false;
        requestIndex++;
        requestNext();
      } else {
        // Set before adapter.load so that a load() arriving while the adapter works is ignored
        // until the callback clears it.
        isLoadingAd = true;
        adRequest.getCount();
        adRequest.getUnitid();
        adRequest.getExt();
        placement.getId();
        AdReporter.reportStart(
            placement,
            sessionKey,
            requestId,
            adRequest.getUnitid(),
            adRequest.getPlatform());
        System.currentTimeMillis();
        // Each request gets its own AdRequestCallback holding its AdRequest, so skip-gate marks
        // and reports go to the source that answered.
        adapter.load(context, new AdAdapterParams(), new AdRequestCallback(this, adRequest));
      }
    }
  }

  /**
   * Ends a walk. The index returns to 0 so the next load starts at the first source, and the
   * listener receives the same code and message.
   */
  public final void failLoad(int error, String message) {
    requestIndex = 0;
    if (startTime > 0) {
      AdReporter.reportFail(placement, "", error, sessionKey, requestId, startTime);
      startTime = 0L;
    }
    if (listener != null) {
      listener.onLoadError(error, message);
    }
  }

  @Override
  public synchronized AdItem pollAd() {
    if (adQueue.isEmpty()) {
      return null;
    }
    AdItem adObject = adQueue.get(0);
    adQueue.remove(0);
    AppHelper.logChunkedInfo("AdLoader", "getAd->currentAdObject:" + adObject);
    return adObject;
  }

  @Override
  public boolean isCacheEmpty() {
    return adQueue.isEmpty();
  }

  @Override
  public synchronized boolean hasCachedAd() {
    return !adQueue.isEmpty();
  }

  @Override
  public void setListener(app.ad.core.AdLoader.AdLoadListener adLoadListener) {
    listener = adLoadListener;
  }

  /**
   * Returns null when there is no placement or when the index is at or past the list size.
   */
  public final AdRequest currentRequest() {
    if (placement == null || placement.getAdRequests().size() <= requestIndex) {
      return null;
    }
    return placement.getAdRequests().get(requestIndex);
  }
}
