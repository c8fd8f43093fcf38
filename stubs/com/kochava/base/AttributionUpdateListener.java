package com.kochava.base;

/**
 * Part of the Kochava stand-in (see {@link Tracker}).
 */
public interface AttributionUpdateListener {
  void onAttributionUpdated(String attribution);
}
