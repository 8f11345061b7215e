/*
 * Keeps one value per instance, with a single static updater doing the atomic swaps for every
 * instance.
 */
package atomic;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/** A reference whose value is swapped atomically through UPDATER. */
public class StateRef {
  /**
   * newUpdater looks the field up by name and requires it to be volatile, so renaming value or
   * changing its modifiers makes class initialization fail.
   */
  public static final AtomicReferenceFieldUpdater<StateRef, Object> UPDATER =
      AtomicReferenceFieldUpdater.newUpdater(StateRef.class, Object.class, "value");

  public volatile Object value;

  public StateRef(Object initial) {
    value = initial;
  }
}
