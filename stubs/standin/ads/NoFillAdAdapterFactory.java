package standin.ads;

import android.os.Handler;
import android.os.Looper;

import app.ad.core.adapter.AdAdapter;
import app.ad.core.adapter.AdAdapterFactory;

/**
 * Stand-in for the ad network SDKs behind the mediation adapters (ad services are not rebuilt):
 * every platform has an adapter, and each answers every request with no fill (error 3), on the
 * main thread, where the SDKs deliver their callbacks.
 */
public class NoFillAdAdapterFactory implements AdAdapterFactory {
  @Override
  public AdAdapter createAdapter(String platform, String format) {
    return (context, params, listener) ->
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdError(3, "no fill"));
  }
}
