package app.ad.core;

import android.content.Context;

import app.lib.core.feature.ad.mediator.api.AdConfig;

/**
 * The app's ad service: loads the placement config and makes a loader per placement.
 */
public interface AdProvider {
  void init(AdConfig config);

  AdLoader createAdLoader(Context context, String placementId);
}
