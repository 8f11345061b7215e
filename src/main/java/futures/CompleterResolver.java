/*
 * The completer it receives is how it finishes the future later.
 */
package futures;

/** Takes the completer of a future it will complete; returns a tag for logs. */
public interface CompleterResolver {
  Object attachCompleter(ResultCompleter completer);
}
