/*
 * Receives each event of an active stream through success.
 */
package eventstream;

/** Where the events of a stream go. */
public interface EventStreamSink {
  void success(Object event);
}
