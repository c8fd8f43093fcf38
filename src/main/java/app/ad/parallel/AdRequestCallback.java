package app.ad.parallel;

import app.ad.core.adapter.AdAdapter;
import app.ad.core.model.AdItem;
import app.ad.report.AdReporter;
import app.ad.report.AdSkipGate;

import com.dorverel.transfer.feature.ad.mediator.entity.AdRequest;

/**
 * Callback handed to the adapter for one AdRequest of the given loader: a filled ad is queued and
 * ends the walk, a no-fill or error moves the loader on to the next source.
 */
public class AdRequestCallback implements AdAdapter.LoadListener {

  public final AdLoader loader;
  public final AdRequest adRequest;
  public final long startTime = System.currentTimeMillis();

  public AdRequestCallback(AdLoader adLoader, AdRequest adRequest) {
    this.loader = adLoader;
    this.adRequest = adRequest;
  }

  @Override
  public void onAdLoaded(AdItem adItem) {
    if (adItem == null) {
      AdSkipGate.markNoFill(adRequest);
      next();
      return;
    }
    AdSkipGate.markFill(adRequest);
    AdReporter.reportCheckFill(adRequest.getUnitid(), 1, "ad");
    AdReporter.reportSuccess(loader.placement, adRequest.getUnitid(), loader.sessionKey, loader.requestId,
        startTime, null, adRequest.getPlatform());
    loader.adQueue.add(adItem);
    loader.requestIndex = 0;
    loader.isLoadingAd = false;
    if (loader.listener != null) {
      loader.listener.onLoadSuccess();
    }
  }

  @Override
  public void onAdError(int errorCode, String errorMsg) {
    AdSkipGate.markError(adRequest);
    next();
  }

  private void next() {
    AdReporter.reportCheckFill(adRequest.getUnitid(), 0, "ad");
    AdReporter.reportFail(loader.placement, adRequest.getUnitid(), 3, loader.sessionKey, loader.requestId,
        startTime, adRequest.getPlatform());
    loader.isLoadingAd = false;
    loader.requestIndex++;
    loader.requestNext();
  }
}
