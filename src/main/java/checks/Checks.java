/*
 * Fails fast with a bare NullPointerException, carrying no message, when the argument is null.
 */
package checks;

/** Argument preconditions. */
public final class Checks {
  private Checks() {}

  public static void notNull(Object value) {
    if (value == null) {
      throw new NullPointerException();
    }
  }
}
