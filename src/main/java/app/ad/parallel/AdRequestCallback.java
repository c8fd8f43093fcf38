package app.ad.parallel;

import app.lib.core.feature.ad.mediator.api.adapter.AdAdapter;

import com.dorverel.transfer.feature.ad.mediator.entity.AdRequest;

/**
 * Callback handed to the adapter for one AdRequest of the given loader.
 */
public class AdRequestCallback implements AdAdapter.AdTaskCallback {

  public AdRequestCallback(AdLoader adLoader, AdRequest adRequest) {}
}
