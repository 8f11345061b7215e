/*
 * Passes set and setException straight to the future; after the first call, later ones are dropped
 * because ChainedFuture ignores them.
 */
package futures;

/** Completes its future once, with a value or a failure. */
public class ResultCompleter {
  private final ChainedFuture future;

  public ResultCompleter(ChainedFuture future) {
    this.future = future;
  }

  public void set(Object value) {
    future.set(value);
  }

  public void setException(Throwable t) {
    future.setException(t);
  }
}
