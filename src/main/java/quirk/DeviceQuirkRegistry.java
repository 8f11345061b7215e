/*
 * Builds a snapshot of the camera quirks this device has by running each quirk type's load check
 * once. Callers then look quirks up by class.
 */
package quirk;

import androidx.camera.camera2.compat.quirk.CloseCameraDeviceOnCameraGraphCloseQuirk;
import androidx.camera.camera2.compat.quirk.ExtraCroppingQuirk;
import java.util.ArrayList;
import java.util.List;
import markers.QuirkAware;

/** The camera quirks of this device. */
public final class DeviceQuirkRegistry {
  private final List<QuirkAware> quirks = new ArrayList<>();

  private DeviceQuirkRegistry() {}

  /** Loads the quirks that apply to this device. */
  public static DeviceQuirkRegistry all() {
    DeviceQuirkRegistry registry = new DeviceQuirkRegistry();
    // A quirk is added only when its load check returns true, so the list holds only quirks that
    // apply here.
    if (ExtraCroppingQuirk.load()) {
      registry.quirks.add(new ExtraCroppingQuirk());
    }
    if (CloseCameraDeviceOnCameraGraphCloseQuirk.load()) {
      registry.quirks.add(new CloseCameraDeviceOnCameraGraphCloseQuirk());
    }
    return registry;
  }

  /** The quirk of this type, or null when the device has none. */
  public <T> T get(Class<T> type) {
    // The first match wins, and isInstance also matches subclasses. For example,
    // get(QuirkAware.class) returns the first loaded quirk, and an empty list gives null.
    for (QuirkAware quirk : quirks) {
      if (type.isInstance(quirk)) {
        return type.cast(quirk);
      }
    }
    return null;
  }
}
