package checks;

/** Argument preconditions. */
public final class Checks {
  private Checks() {}

  public static Object notNull(Object value) {
    if (value == null) {
      throw new NullPointerException();
    }
    return value;
  }
}
