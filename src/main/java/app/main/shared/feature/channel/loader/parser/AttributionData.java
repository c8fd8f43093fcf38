package app.main.shared.feature.channel.loader.parser;

/**
 * Where the app was installed from: channel, sub-channel and the raw referrer they came from.
 */
public interface AttributionData {
  String getChannel();

  String getSubChannel();

  String getReferrer();
}
