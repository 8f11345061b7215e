/*
 * Async step that maps the Surface delivered for an edge into a SurfaceOutput. The output carries
 * the edge's resolution, the output index and the transform, and the step completes immediately.
 */
package processing;

import android.view.Surface;
import checks.Checks;
import combine.AsyncMapper;
import combine.ImmediateFutures;
import concurrent.FutureResult;
import transform.OutputTransform;

/** Turns an open output edge's Surface into the output its processor receives. */
public class LinkTask implements AsyncMapper {
  private final SurfaceEdge edge;
  private final int outputIndex;
  private final OutputTransform transform;

  public LinkTask(SurfaceEdge edge, SettableSurface surface, int outputIndex,
      OutputTransform transform, Object unused) {
    this.edge = edge;
    this.outputIndex = outputIndex;
    this.transform = transform;
  }

  @Override
  public FutureResult apply(Object surface) {
    // Checks that the surface is non-null and that the edge is still open; a closed edge throws
    // IllegalStateException instead of producing an output.
    Checks.notNull(surface);
    edge.checkNotClosed();
    return ImmediateFutures.of(
        new SurfaceOutput((Surface) surface, edge.spec.resolution, outputIndex, transform));
  }
}
