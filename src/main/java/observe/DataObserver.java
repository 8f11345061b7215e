/*
 * Stream callbacks: onNewData once per value and onError for a failure.
 */
package observe;

/** Observes a stream of values and its errors. */
public interface DataObserver {
  void onNewData(Object value);

  void onError(Throwable e);
}
