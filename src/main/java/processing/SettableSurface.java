/*
 * Holds one ChainedFuture made at construction; every getSurfaceFuture call returns that same
 * future.
 */
package processing;

import futures.ChainedFuture;

/** A surface given later: its future completes with the real Surface. */
public class SettableSurface {
  private final ChainedFuture surface = new ChainedFuture();

  public ChainedFuture getSurfaceFuture() {
    return surface;
  }
}
