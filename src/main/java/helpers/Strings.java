/*
 * appendAndBuild returns the builder's whole content, earlier text included, and leaves the new
 * text appended: "a" plus "b" and 1 gives "ab1".
 */
package helpers;

/** String building helpers. */
public final class Strings {
  private Strings() {}

  public static String appendAndBuild(StringBuilder sb, Object first, Object second) {
    return sb.append(first).append(second).toString();
  }
}
