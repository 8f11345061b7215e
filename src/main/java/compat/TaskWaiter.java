/*
 * Turns an asynchronous task into blocking code. One holder is registered for success, failure and
 * cancel, and its latch is then awaited with a time limit.
 */
package compat;

import app.camera.AdapterHolder;
import java.util.concurrent.CountDownLatch;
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
    AdapterHolder latch = new AdapterHolder(28);
    task.addOnSuccessListener(latch);
    task.addOnFailureListener(latch);
    task.addOnCanceledListener(latch);
    // await returns false when the time runs out before the count reaches zero.
    if (!((CountDownLatch) latch.payload).await(seconds, TimeUnit.SECONDS)) {
      throw new TimeoutException("Timed out waiting for the task");
    }
    // The failure is checked before getResult, so callers receive it wrapped in an
    // ExecutionException.
    if (task.getException() != null) {
      throw new ExecutionException(task.getException());
    }
    return task.getResult();
  }
}
