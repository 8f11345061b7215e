/*
 * Carries only the camera device's id string, set once at construction.
 */
package deviceimpl;

import device.DeviceInfo;

/** A camera device's info: its id. */
public class DeviceInfoImpl implements DeviceInfo {
  public final String id;

  public DeviceInfoImpl(String id) {
    this.id = id;
  }
}
