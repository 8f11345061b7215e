/*
 * Keeps every registered layout listener in a copy-on-write list, so iteration proceeds safely
 * while entries are added or removed.
 */
package window;

import java.util.concurrent.CopyOnWriteArrayList;

/** The layout listeners registered for the activities. */
public class LayoutTracker {
  public final CopyOnWriteArrayList<LayoutListener> listeners = new CopyOnWriteArrayList<>();
}
