package app.core.module.common.base.log;

/**
 * The app's log printer and its tags.
 */
public class LogManager {
  public static LogAdapter printer = new LogWriter();

  public static String buildTag(String tag) {
    return tag;
  }
}
