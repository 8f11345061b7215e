/*
 * Tracks an edge's spec, its surface future, and whether it is linked or closed. close is one-way:
 * afterwards every checkNotClosed call throws.
 */
package processing;

/** One edge of the surface graph: its spec, whether the camera feeds it, its surface, its link. */
public class SurfaceEdge {
  public final StreamSpec spec;
  public final boolean usesCamera;
  public final SettableSurface surface = new SettableSurface();
  public boolean linked;
  /**
   * volatile, so a close on one thread is seen by checkNotClosed on another.
   */
  private volatile boolean closed;

  public SurfaceEdge(StreamSpec spec, boolean usesCamera) {
    this.spec = spec;
    this.usesCamera = usesCamera;
  }

  public void close() {
    closed = true;
  }

  public void checkNotClosed() {
    if (closed) {
      throw new IllegalStateException("Edge is already closed.");
    }
  }

  @Override
  public String toString() {
    return "SurfaceEdge{" + spec.resolution + (usesCamera ? ", camera" : "") + "}";
  }
}
