/*
 * Returns a ChainedFuture that is already set, so get returns at once and each listener added
 * later runs straight away.
 */
package combine;

import futures.ChainedFuture;

/**
 * Futures that are already complete.
 */
public final class ImmediateFutures {
  private ImmediateFutures() {}

  public static ChainedFuture of(Object value) {
    ChainedFuture future = new ChainedFuture();
    future.set(value);
    return future;
  }
}
