/*
 * Wraps a Handler on the main looper as an Executor, so tasks run on the main thread in the order
 * they were posted.
 */
package compat;

import android.os.Handler;
import android.os.Looper;
import java.util.concurrent.Executor;

/** Executors of the app's threads. */
public final class ExecutorHelper {
  private ExecutorHelper() {}

  /** Posts each task to the main looper. */
  public static Executor mainThread() {
    Handler main = new Handler(Looper.getMainLooper());
    return main::post;
  }
}
