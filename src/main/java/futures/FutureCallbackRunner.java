/*
 * Reads a ChainedFuture's outcome and reports it to a FutureCallback. Run after completion, get
 * returns at once; run earlier, it blocks the thread until the future is done.
 */
package futures;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

/** Run once its future is done: tells the callback the value or the failure. */
public class FutureCallbackRunner implements Runnable {
  private final ChainedFuture future;
  private final FutureCallback callback;

  public FutureCallbackRunner(int kind, ChainedFuture future, FutureCallback callback) {
    this.future = future;
    this.callback = callback;
  }

  @Override
  public void run() {
    Object value;
    try {
      value = future.get();
    } catch (ExecutionException e) {
      callback.onFailure(e.getCause());
      return;
    } catch (InterruptedException | CancellationException e) {
      callback.onFailure(e);
      return;
    }
    // onSuccess is outside the try, so its own exceptions propagate instead of reaching onFailure.
    callback.onSuccess(value);
  }
}
