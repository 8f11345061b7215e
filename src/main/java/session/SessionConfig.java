/*
 * Pairs a session's options with its camera device; CapturePipeline sends captures through device.
 */
package session;

import device.CameraDevice;
import shared.Options;

/** A capture session: its options and the camera device it runs on. */
public class SessionConfig {
  private final Options options;
  public final CameraDevice device;

  public SessionConfig(Options options, CameraDevice device) {
    this.options = options;
    this.device = device;
  }

  public Options getOptions() {
    return options;
  }
}
