package app.main.shared.feature.channel.service;

/**
 * Something the app starts once.
 */
public interface Startable {
  void start();
}
