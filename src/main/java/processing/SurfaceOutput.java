/*
 * Immutable bundle that LinkTask builds once an edge's Surface arrives. It pairs the Surface with
 * the edge's resolution, the output index and the transform, and all four are fixed at
 * construction.
 */
package processing;

import android.util.Size;
import android.view.Surface;
import transform.OutputTransform;

/** An output surface handed to the processor, with its size, index and transform. */
public class SurfaceOutput {
  public final Surface surface;
  public final Size resolution;
  public final int outputIndex;
  public final OutputTransform transform;

  public SurfaceOutput(Surface surface, Size resolution, int outputIndex, OutputTransform transform) {
    this.surface = surface;
    this.resolution = resolution;
    this.outputIndex = outputIndex;
    this.transform = transform;
  }
}
