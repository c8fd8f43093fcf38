package standin.ads;

import app.ad.core.adapter.AdAdapter;
import app.ad.core.adapter.AdAdapterFactory;

/**
 * Stand-in for the ad network SDKs behind the mediation adapters (ad services are not rebuilt):
 * every platform has an adapter, and each answers every request with no fill (error 3).
 */
public class NoFillAdAdapterFactory implements AdAdapterFactory {
  @Override
  public AdAdapter createAdapter(String platform, String format) {
    return (context, params, listener) -> listener.onAdError(3, "no fill");
  }
}
