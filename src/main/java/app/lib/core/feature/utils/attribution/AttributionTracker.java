package app.lib.core.feature.utils.attribution;

/**
 * An install attribution source that activation may wait for.
 */
public interface AttributionTracker {
}
