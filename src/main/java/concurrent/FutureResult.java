/*
 * Extends Future with completion listeners, which CombinedFuture and FutureChains use to react
 * without blocking.
 */
package concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

/**
 * A future that runs listeners on an executor once it is done.
 */
public interface FutureResult extends Future<Object> {
  void addListener(Executor executor, Runnable listener);
}
