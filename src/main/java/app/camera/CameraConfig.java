/*
 * Exposes camera options read-only: listOptions gives the keys, and each key is looked up
 * separately for its priority and its value.
 */
package app.camera;

import java.util.Set;

/** A read-only map of camera options, each with a priority and a value. */
public interface CameraConfig {
  /** How strongly an option's value is wanted. */
  enum OptionPriority { REQUIRED, OPTIONAL }

  Set<ConfigOption> listOptions();

  OptionPriority getOptionPriority(ConfigOption key);

  Object retrieveOption(ConfigOption key);
}
