/*
 * Throws IllegalArgumentException with the prefix followed by the file's path, so raise never
 * returns normally.
 */
package lifecycle;

import java.io.File;

/** Errors about file paths. */
public final class PathErrors {
  private PathErrors() {}

  public static void raise(File file, String prefix) {
    throw new IllegalArgumentException(prefix + file);
  }
}
