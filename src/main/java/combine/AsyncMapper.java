/*
 * This is the step that FutureChains.transformAsync runs to turn one future's value into the next
 * future.
 */
package combine;

import concurrent.FutureResult;

/** Maps a value to a future of the mapped value. */
public interface AsyncMapper {
  FutureResult apply(Object input);
}
