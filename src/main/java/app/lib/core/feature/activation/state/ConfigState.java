/*
 * Two static, mutable values shared process-wide: a text string and a count.
 */
package app.lib.core.feature.activation.state;

public class ConfigState {
  public static String text = "";
  public static int count = 0;
}
