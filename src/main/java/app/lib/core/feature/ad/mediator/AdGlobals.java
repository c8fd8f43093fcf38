package app.lib.core.feature.ad.mediator;

/**
 * Ad settings of the running app, copied from the AdConfig given at init.
 */
public class AdGlobals {
  public static boolean enabled;
  public static long timeout;
}
