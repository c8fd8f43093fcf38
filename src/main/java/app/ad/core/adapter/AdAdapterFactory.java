package app.ad.core.adapter;

/**
 * Gives the adapter of an ad network (platform) for an ad format, or null if there is none.
 */
public interface AdAdapterFactory {
  AdAdapter createAdapter(String platform, String format);
}
