package app.ad.core.adapter;

/**
 * What an adapter is asked to load.
 */
public class AdAdapterParams {
}
