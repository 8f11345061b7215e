/*
 * Closeable whose close does nothing, shared through one static instance.
 */
package app.noop;

import java.io.Closeable;

public final class NoOpCloseable implements Closeable {
  public static final NoOpCloseable INSTANCE = new NoOpCloseable();

  @Override
  public void close() {
    // do nothing
  }
}
