/*
 * Skips Log.d unless debug logging is enabled for the tag; by default, isLoggable allows only INFO
 * and above.
 */
package compat;

import android.util.Log;

/** Logging that checks the level first. */
public final class LogHelper {
  private LogHelper() {}

  public static void debug(String tag, String message) {
    if (Log.isLoggable(tag, Log.DEBUG)) {
      Log.d(tag, message);
    }
  }
}
