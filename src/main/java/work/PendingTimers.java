/*
 * Maps request tokens to pending entries in a plain HashMap; callers synchronize on entries.
 */
package work;

import java.util.HashMap;
import java.util.Map;

/** Pending requests by token; lock on entries to change it. */
public class PendingTimers {
  public final Map<String, Object> entries = new HashMap<>();
}
