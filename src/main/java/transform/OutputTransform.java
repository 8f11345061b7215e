/*
 * Final fields, each set once by the constructor, describe how one output surface is derived from
 * its input: the input size, a crop rectangle, the camera whose transform applies, a rotation in
 * degrees and whether the image is mirrored.
 */
package transform;

import android.graphics.Rect;
import android.util.Size;
import shared.CameraHandle;

/** How an output surface is taken from its input; a null camera means no camera transform. */
public class OutputTransform {
  public final Size inputSize;
  public final Rect cropRect;
  public final CameraHandle camera;
  public final int rotationDegrees;
  public final boolean mirroring;

  public OutputTransform(Size inputSize, Rect cropRect, CameraHandle camera, int rotationDegrees,
      boolean mirroring) {
    this.inputSize = inputSize;
    this.cropRect = cropRect;
    this.camera = camera;
    this.rotationDegrees = rotationDegrees;
    this.mirroring = mirroring;
  }
}
