/*
 * Thin wrappers over android.util.Log that log a message with a throwable at warn or error level.
 */
package support;

import android.util.Log;

/** The camera parts' log. */
public final class CameraLog {
  private CameraLog() {}

  public static void warn(String tag, String message, Throwable t) {
    Log.w(tag, message, t);
  }

  public static void error(String tag, String message, Throwable t) {
    Log.e(tag, message, t);
  }
}
