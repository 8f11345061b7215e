/*
 * The first of trySetResult, trySetException or trySetCanceled records the outcome under the lock,
 * then runs the queued listeners outside it; later calls return false. Each typed listener is
 * wrapped in a Runnable that checks the outcome when it runs, so only the matching ones call
 * through. Listeners run on the thread that settles the task, or on the adding thread if the task
 * has already ended.
 */
package tasks;

import java.util.ArrayList;
import java.util.List;

/**
 * A task that ends once, with a result, an exception or a cancel; listeners added after the end
 * are told at once.
 */
public class TaskImpl extends TaskResult {
  private final List<Runnable> listeners = new ArrayList<>();
  private boolean complete;
  private boolean canceled;
  private Object result;
  private Exception exception;

  @Override
  public synchronized boolean isComplete() {
    return complete;
  }

  @Override
  public synchronized boolean isCanceled() {
    return canceled;
  }

  @Override
  public synchronized boolean isSuccessful() {
    // A canceled or failed task is complete but not successful; a null result still counts as
    // success.
    return complete && !canceled && exception == null;
  }

  @Override
  public synchronized Object getResult() {
    if (exception != null) {
      // Reading the result of a failed task throws, with the failure wrapped as the cause.
      throw new IllegalStateException(exception);
    }
    return result;
  }

  @Override
  public synchronized Exception getException() {
    return exception;
  }

  @Override
  public TaskResult addOnSuccessListener(SuccessListener listener) {
    return add(() -> {
      if (isSuccessful()) {
        listener.onSuccess(result);
      }
    });
  }

  @Override
  public TaskResult addOnFailureListener(FailureListener listener) {
    return add(() -> {
      if (exception != null) {
        listener.onFailure(exception);
      }
    });
  }

  @Override
  public TaskResult addOnCanceledListener(CancelListener listener) {
    return add(() -> {
      if (canceled) {
        listener.onCanceled();
      }
    });
  }

  @Override
  public TaskResult addOnCompleteListener(CompletionListener listener) {
    return add(() -> listener.onComplete(this));
  }

  /** Returns false when the task had already ended. */
  public boolean trySetResult(Object value) {
    return finish(value, null, false);
  }

  public boolean trySetException(Exception e) {
    return finish(null, e, false);
  }

  public boolean trySetCanceled() {
    return finish(null, null, true);
  }

  private TaskResult add(Runnable listener) {
    synchronized (this) {
      if (!complete) {
        listeners.add(listener);
        return this;
      }
    }
    // Run outside the lock, so other threads are not blocked while listener code runs.
    listener.run();
    return this;
  }

  private boolean finish(Object value, Exception e, boolean cancel) {
    List<Runnable> toTell;
    synchronized (this) {
      if (complete) {
        return false;
      }
      complete = true;
      result = value;
      exception = e;
      canceled = cancel;
      // Copied and cleared under the lock, so each queued listener runs once; later adds see
      // complete and run directly.
      toTell = new ArrayList<>(listeners);
      listeners.clear();
    }
    for (Runnable listener : toTell) {
      listener.run();
    }
    return true;
  }
}
