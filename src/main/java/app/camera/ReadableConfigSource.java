/*
 * Exposes a CameraConfig that callers can only read.
 */
package app.camera;

/** Something that exposes a read-only camera configuration. */
public interface ReadableConfigSource {
  CameraConfig getConfig();
}
