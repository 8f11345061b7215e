/*
 * One-method callback that takes SurfaceOutput values one at a time.
 */
package processing;

/** Receives each output surface linked to it. */
public interface SurfaceProcessor {
  void onOutputSurface(SurfaceOutput output);
}
