/*
 * Always throws IllegalArgumentException with the message, so it never returns normally.
 */
package errors;

/** Errors about bad arguments. */
public final class ArgumentErrors {
  private ArgumentErrors() {}

  public static void raise(String message) {
    throw new IllegalArgumentException(message);
  }
}
