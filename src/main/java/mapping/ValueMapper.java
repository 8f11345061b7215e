/*
 * Single-method contract: map turns one input object into one output and returns it directly.
 */
package mapping;

/** Maps a value synchronously. */
public interface ValueMapper {
  Object map(Object input);
}
