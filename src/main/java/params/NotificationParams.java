/*
 * Reads a push message's Bundle by key.
 */
package params;

import android.os.Bundle;

/** The data keys of a push message ("gcm.n.title", ...), typed. */
public class NotificationParams {
  private final Bundle data;

  public NotificationParams(Bundle data) {
    this.data = data;
  }

  /** Null when absent. */
  public String getString(String key) {
    return data.getString(key);
  }

  /** True for "1" or "true". */
  public boolean getBoolean(String key) {
    String value = getString(key);
    // For example, "1", "true" and "TRUE" give true, while "yes", "0" and a missing key give
    // false.
    return "1".equals(value) || Boolean.parseBoolean(value);
  }
}
