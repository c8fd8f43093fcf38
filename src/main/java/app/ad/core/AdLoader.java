package app.ad.core;

import app.ad.core.model.AdItem;
import app.ad.core.model.NativeAdWrapper;

/**
 * Loads the ads of one placement and holds the filled ones until they are polled.
 */
public interface AdLoader {

  void load(AdLoadCallback callback);

  AdItem pollAd();

  /** True while no top-priority ad is held. */
  boolean isCacheEmpty();

  boolean hasCachedAd();

  void setListener(AdLoadListener listener);

  /** Ready for a new load: no top-priority ad is held. */
  default boolean isReady() {
    return isCacheEmpty();
  }

  /** True while a filled ad is held. */
  default boolean isLoaded() {
    return hasCachedAd();
  }

  /** Takes the next held ad, ready to be shown, or null. */
  default NativeAdWrapper ad() {
    AdItem item = pollAd();
    return item == null ? null : new NativeAdWrapper(item);
  }

  interface AdLoadListener {
    void onLoadSuccess();

    void onLoadError(int code, String message);
  }
}
