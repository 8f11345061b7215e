// Stand-in for CameraX's ExtraCroppingQuirk (camera-camera2): the device crops the output more
// than asked. This stand-in says it applies to Samsung devices.
package androidx.camera.camera2.compat.quirk;

import android.os.Build;
import markers.QuirkAware;

public class ExtraCroppingQuirk implements QuirkAware {
  public static boolean load() {
    // Matches every Samsung device, unlike CameraX, which applies this quirk only to listed
    // Samsung models.
    return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
  }
}
