/*
 * Each input gets a direct-executor listener that counts pending down, and the listener that
 * brings it to zero marks ended. setCompleter and that last listener each check the other's state
 * under the lock, so whichever comes second calls finish.
 */
package combine;

import concurrent.FutureResult;
import futures.ResultCompleter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Combines futures into the list of their values. The completer gets that list, or the first
 * failure, once all inputs have ended and it is attached, whichever comes last.
 */
public class CombinedFuture {
  private ResultCompleter completer;
  private boolean ended;
  private final FutureResult[] inputs;
  private final AtomicInteger pending;

  public CombinedFuture(FutureResult... inputs) {
    this.inputs = inputs;
    // With no inputs, no listener is ever added, so ended stays false and finish never runs.
    pending = new AtomicInteger(inputs.length);
    for (FutureResult input : inputs) {
      input.addListener(Runnable::run, this::inputDone);
    }
  }

  public synchronized ResultCompleter getCompleter() {
    return completer;
  }

  public void setCompleter(ResultCompleter completer) {
    synchronized (this) {
      this.completer = completer;
      if (!ended) {
        return;
      }
    }
    finish();
  }

  private void inputDone() {
    if (pending.decrementAndGet() > 0) {
      return;
    }
    synchronized (this) {
      ended = true;
      if (completer == null) {
        return;
      }
    }
    finish();
  }

  private void finish() {
    List<Object> values = new ArrayList<>();
    try {
      for (FutureResult input : inputs) {
        // All inputs are done by now, so get does not block. Values follow input order, and the
        // first failing input in that order decides the failure.
        values.add(input.get());
      }
      completer.set(values);
    } catch (Exception e) {
      completer.setException(e instanceof ExecutionException ? e.getCause() : e);
    }
  }
}
