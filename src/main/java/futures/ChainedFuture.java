/*
 * set, setException and cancel all end in finish, where the first call records the outcome under
 * this object's monitor and later calls return false. get waits on that monitor until finish calls
 * notifyAll, and listeners wait in a list until finish hands them out.
 */
package futures;

import concurrent.FutureResult;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A future that is set once with a value, a failure or a cancel, and then runs its listeners.
 */
public class ChainedFuture implements FutureResult {
  private final List<Runnable> listeners = new ArrayList<>();
  private boolean done;
  private boolean cancelled;
  private Object value;
  private Throwable failure;

  public boolean set(Object result) {
    return finish(result, null, false);
  }

  public boolean setException(Throwable t) {
    return finish(null, t, false);
  }

  @Override
  public boolean cancel(boolean mayInterruptIfRunning) {
    return finish(null, null, true);
  }

  @Override
  public synchronized boolean isCancelled() {
    return cancelled;
  }

  @Override
  public synchronized boolean isDone() {
    return done;
  }

  @Override
  public synchronized Object get() throws InterruptedException, ExecutionException {
    while (!done) {
      wait();
    }
    return report();
  }

  @Override
  public synchronized Object get(long timeout, TimeUnit unit)
      throws InterruptedException, ExecutionException, TimeoutException {
    // The deadline is fixed once, so each wakeup waits only for the time left. Example: a 2 s
    // timeout woken after 0.5 s waits about 1.5 s more.
    long end = System.nanoTime() + unit.toNanos(timeout);
    while (!done) {
      long left = end - System.nanoTime();
      if (left <= 0) {
        throw new TimeoutException();
      }
      TimeUnit.NANOSECONDS.timedWait(this, left);
    }
    return report();
  }

  @Override
  public void addListener(Executor executor, Runnable listener) {
    Runnable run = () -> executor.execute(listener);
    synchronized (this) {
      // This check runs under the same lock as finish's copy, so each listener runs exactly once:
      // it is either queued before completion or run here after it.
      if (!done) {
        listeners.add(run);
        return;
      }
    }
    run.run();
  }

  private Object report() throws ExecutionException {
    if (cancelled) {
      throw new CancellationException();
    }
    if (failure != null) {
      throw new ExecutionException(failure);
    }
    return value;
  }

  private boolean finish(Object result, Throwable t, boolean cancel) {
    List<Runnable> toRun;
    synchronized (this) {
      if (done) {
        return false;
      }
      done = true;
      value = result;
      failure = t;
      cancelled = cancel;
      // Listeners are copied under the lock but run after it is released, so the monitor is not
      // held while they run and other threads can call get or addListener meanwhile.
      toRun = new ArrayList<>(listeners);
      listeners.clear();
      notifyAll();
    }
    for (Runnable r : toRun) {
      r.run();
    }
    return true;
  }
}
