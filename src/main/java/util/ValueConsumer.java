/*
 * A single-method callback, usable as a lambda, that receives observed values.
 */
package util;

/** Takes observed values. */
public interface ValueConsumer {
  void accept(Object value);
}
