/*
 * Pairs a start call that receives the sink with onCancel, which stops delivery.
 */
package eventstream;

/** Starts and stops an event stream to the Dart side. */
public interface EventStreamHandler {
  void startLocationListening(Object arguments, EventStreamSink sink);

  void onCancel();
}
