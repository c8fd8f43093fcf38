package app.main.shared.library.base.util.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs tasks off the caller's thread: type 2 on the main thread, any other type on a worker.
 */
public class TaskRunner {
  public static final int MAIN = 2;

  private static final ExecutorService worker = Executors.newCachedThreadPool();
  private static final Handler main = new Handler(Looper.getMainLooper());

  public static void execute(Runnable task) {
    worker.execute(task);
  }

  public static void executeOn(int type, Runnable task) {
    if (type == MAIN) {
      main.post(task);
    } else {
      worker.execute(task);
    }
  }

  public static void schedule(int type, Runnable task) {
    executeOn(type, task);
  }
}
