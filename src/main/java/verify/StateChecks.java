/*
 * Throws IllegalStateException carrying the message whenever the condition is false; otherwise
 * does nothing.
 */
package verify;

/** State preconditions. */
public final class StateChecks {
  private StateChecks() {}

  public static void checkState(String message, boolean condition) {
    if (!condition) {
      throw new IllegalStateException(message);
    }
  }
}
