/*
 * Always throws IllegalStateException carrying the message, so it never returns normally.
 */
package errors;

/** Throws the state errors the code reports. */
public final class Errors {
  private Errors() {}

  public static void illegalState(String message) {
    throw new IllegalStateException(message);
  }
}
