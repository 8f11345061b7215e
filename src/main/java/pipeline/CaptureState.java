/*
 * Counter incremented before each capture try and compared by CapturePipeline with the
 * workaround's limit.
 */
package pipeline;

/** The mutable state of one pipeline: the captures tried so far. */
public class CaptureState {
  public int attempts;
}
