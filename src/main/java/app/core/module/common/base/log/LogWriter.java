package app.core.module.common.base.log;

import android.util.Log;

/**
 * Writes log lines to the Android log, under the tag set for the calling thread.
 */
public class LogWriter implements LogAdapter {
  public final ThreadLocal<String> localTag = new ThreadLocal<>();

  @Override
  public void log(int priority, Throwable throwable, String message, Object[] args) {
    String tag = localTag.get();
    localTag.remove();
    String text = args == null || args.length == 0 ? message : String.format(message, args);
    if (throwable != null) {
      text += "\n" + Log.getStackTraceString(throwable);
    }
    Log.println(priority, tag == null ? "App" : tag, text);
  }
}
