package compat;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import tasks.TaskImpl;

/** Blocks until a task ends. */
public final class TaskWaiter {
  private TaskWaiter() {}

  /** Returns the task's result, waiting at most the given seconds; its failure is the cause. */
  public static Object await(TaskImpl task, long seconds)
      throws ExecutionException, InterruptedException, TimeoutException {
    long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
    synchronized (task) {
      while (!task.isComplete()) {
        long left = end - System.nanoTime();
        if (left <= 0) {
          throw new TimeoutException("Timed out waiting for the task");
        }
        TimeUnit.NANOSECONDS.timedWait(task, left);
      }
    }
    if (task.getException() != null) {
      throw new ExecutionException(task.getException());
    }
    return task.getResult();
  }
}
