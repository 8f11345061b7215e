/*
 * Immutable holder of one edge's resolution, read by LinkTask.
 */
package processing;

import android.util.Size;

/** The stream spec of an edge. */
public class StreamSpec {
  public final Size resolution;

  public StreamSpec(Size resolution) {
    this.resolution = resolution;
  }
}
