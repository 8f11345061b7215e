/*
 * Adapts an options snapshot to ReadableConfigSource; getConfig returns the snapshot given at
 * construction, typed as CameraConfig.
 */
package options;

import app.camera.CameraConfig;
import app.camera.OptionsSnapshot;
import app.camera.ReadableConfigSource;

/** The built options of a capture request. */
public class CaptureOptions implements ReadableConfigSource {
  private final OptionsSnapshot config;

  public CaptureOptions(OptionsSnapshot config) {
    this.config = config;
  }

  @Override
  public CameraConfig getConfig() {
    return config;
  }
}
