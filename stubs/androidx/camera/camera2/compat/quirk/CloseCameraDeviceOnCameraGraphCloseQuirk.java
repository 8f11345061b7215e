// Stand-in for CameraX's CloseCameraDeviceOnCameraGraphCloseQuirk (camera-camera2): the camera
// device must be closed when its camera graph closes. This stand-in says it applies up to
// Android 9.
package androidx.camera.camera2.compat.quirk;

import android.os.Build;
import markers.QuirkAware;

public class CloseCameraDeviceOnCameraGraphCloseQuirk implements QuirkAware {
  public static boolean load() {
    return Build.VERSION.SDK_INT <= Build.VERSION_CODES.P;
  }
}
