package app.ad.core.adapter;

import android.content.Context;

import app.ad.core.model.AdItem;

/**
 * One ad network's loader of one ad format.
 */
public interface AdAdapter {
  void load(Context context, AdAdapterParams params, LoadListener listener);

  interface LoadListener {
    void onAdLoaded(AdItem adItem);

    void onAdError(int errorCode, String errorMsg);
  }
}
