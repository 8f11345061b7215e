// Stand-in for the camera hardware that answers capture requests: each capture is taken on the
// device's own thread, and it succeeds while the device is open.
package device;

import shared.CaptureRequest;

public class CameraDevice {
  private volatile boolean open = true;

  /** Takes the picture on another thread, then runs onCompleted, or onFailed once closed. */
  public void capture(CaptureRequest request, Runnable onCompleted, Runnable onFailed) {
    new Thread(() -> (open ? onCompleted : onFailed).run(), "camera-device").start();
  }

  public void close() {
    open = false;
  }
}
