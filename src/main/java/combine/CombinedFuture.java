package combine;

import concurrent.FutureResult;
import futures.ResultCompleter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Combines futures into the list of their values. The completer, attached before the inputs end,
 * gets that list, or the first failure.
 */
public class CombinedFuture {
  public ResultCompleter completer;
  private final FutureResult[] inputs;
  private final AtomicInteger pending;

  public CombinedFuture(FutureResult... inputs) {
    this.inputs = inputs;
    pending = new AtomicInteger(inputs.length);
    for (FutureResult input : inputs) {
      input.addListener(Runnable::run, this::inputDone);
    }
  }

  private void inputDone() {
    if (pending.decrementAndGet() > 0) {
      return;
    }
    List<Object> values = new ArrayList<>();
    try {
      for (FutureResult input : inputs) {
        values.add(input.get());
      }
      completer.set(values);
    } catch (Exception e) {
      completer.setException(e instanceof ExecutionException ? e.getCause() : e);
    }
  }
}
