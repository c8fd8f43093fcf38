package app.core.module.feature.install.model;

import app.main.shared.feature.channel.loader.parser.AttributionData;

/**
 * Told of an install attribution once a source has one.
 */
public interface AttributionCallback {
  void onAttribution(AttributionData data);
}
