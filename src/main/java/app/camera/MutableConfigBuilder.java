/*
 * Gives access to the MutableOptions that a builder edits in place.
 */
package app.camera;

/** A builder that edits a mutable option bundle. */
public interface MutableConfigBuilder {
  MutableOptions getMutableConfig();
}
