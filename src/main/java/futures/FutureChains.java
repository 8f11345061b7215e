/*
 * Links one future to a follow-up future: transformAsync waits for input, runs the mapper on the
 * given executor, and mirrors the returned future into out, while copy and fail translate each
 * outcome.
 */
package futures;

import combine.AsyncMapper;
import concurrent.FutureResult;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

/** Chains of futures. */
public final class FutureChains {
  private FutureChains() {}

  /** Once input is done, maps its value on the executor; the result follows the mapped future. */
  public static ChainedFuture transformAsync(FutureResult input, AsyncMapper fn, Executor executor) {
    ChainedFuture out = new ChainedFuture();
    input.addListener(executor, () -> {
      try {
        FutureResult next = fn.apply(input.get());
        // The mirroring step runs on whichever thread completes next.
        next.addListener(Runnable::run, () -> copy(next, out));
      } catch (Exception e) {
        // Reached when the input failed, when the mapper threw, or when next is null and its
        // addListener call throws.
        fail(out, e);
      }
    });
    return out;
  }

  private static void copy(FutureResult from, ChainedFuture out) {
    try {
      out.set(from.get());
    } catch (Exception e) {
      fail(out, e);
    }
  }

  /** A cancel stays a cancel; a failure passes on its cause. */
  private static void fail(ChainedFuture out, Exception e) {
    if (e instanceof CancellationException) {
      out.cancel(false);
    } else {
      out.setException(e instanceof ExecutionException ? e.getCause() : e);
    }
  }
}
