package app.main.shared.feature.channel.loader.parser;

/**
 * Told of an install referrer string.
 */
public interface ReferrerListener {
  void onReferrer(String referrer);
}
