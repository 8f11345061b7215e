/*
 * Forwards checkState to verify.StateChecks, so both throw IllegalStateException when the
 * condition is false.
 */
package util;

/** State preconditions; the same check as verify.StateChecks. */
public final class StateChecks {
  private StateChecks() {}

  public static void checkState(String message, boolean condition) {
    verify.StateChecks.checkState(message, condition);
  }
}
