/*
 * Backed by a concurrent key set, so several threads can add and remove captures without holding a
 * lock.
 */
package helpers;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import pipeline.PendingCapture;

/** The captures in flight. */
public class CaptureTracker {
  public final Set<PendingCapture> inFlight = ConcurrentHashMap.newKeySet();
}
