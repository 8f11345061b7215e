/*
 * Immutable description of one output, fixed at construction; cropRect is stored by reference, so
 * changes to that Rect are seen here.
 */
package outconfig;

import android.graphics.Rect;

/** The configuration of one output edge: crop, rotation, mirroring and index. */
public class OutConfig {
  public final Rect cropRect;
  public final int rotationDegrees;
  public final boolean mirroring;
  public final int outputIndex;

  public OutConfig(Rect cropRect, int rotationDegrees, boolean mirroring, int outputIndex) {
    this.cropRect = cropRect;
    this.rotationDegrees = rotationDegrees;
    this.mirroring = mirroring;
    this.outputIndex = outputIndex;
  }
}
