package app.core.module.feature.install.api;

import app.core.module.feature.install.model.AttributionCallback;
import app.main.shared.feature.channel.loader.parser.AttributionData;

/**
 * An install attribution service (an SDK behind it), started with the callback it reports to.
 */
public interface AttributionSource {
  int getId();

  String getChannel();

  String getSubChannel();

  String getReferrer();

  AttributionData asAttribution();

  void start(AttributionCallback callback);

  interface AttributionCreator {
    AttributionSource createAttribution(String key);
  }
}
