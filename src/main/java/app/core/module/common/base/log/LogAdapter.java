package app.core.module.common.base.log;

/**
 * Where log lines go.
 */
public interface LogAdapter {
  void log(int priority, Throwable throwable, String message, Object[] args);
}
