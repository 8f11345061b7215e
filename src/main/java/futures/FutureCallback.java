/*
 * FutureCallbackRunner calls exactly one of these methods per run.
 */
package futures;

/** Told how a future ended. */
public interface FutureCallback {
  void onSuccess(Object value);

  void onFailure(Throwable t);
}
