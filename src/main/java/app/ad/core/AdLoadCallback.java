package app.ad.core;

/**
 * Handed to {@link AdLoader#load}; a caller that wants to hear of a load uses the loader's
 * listener.
 */
public interface AdLoadCallback {
}
