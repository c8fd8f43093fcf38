package app.main.shared.feature.channel.service;

/**
 * Marks an install channel source the app starts at first launch.
 */
public interface HuaweiReferrerMarker extends Startable {
}
