/*
 * Factory: of wraps the initial value in a new StateRef on each call.
 */
package support;

import atomic.StateRef;

/** Makes atomic references. */
public final class AtomicRefs {
  private AtomicRefs() {}

  public static StateRef of(Object initial) {
    return new StateRef(initial);
  }
}
