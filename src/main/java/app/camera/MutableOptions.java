/*
 * Starts an OptionsSnapshot with two empty insertion-ordered maps, which insertOption then fills.
 */
package app.camera;

import java.util.LinkedHashMap;

/** An option bundle that options can be added to or replaced in. */
public class MutableOptions extends OptionsSnapshot {
  private MutableOptions() {
    super(new LinkedHashMap<>(), new LinkedHashMap<>());
  }

  public static MutableOptions create() {
    return new MutableOptions();
  }

  /**
   * Writes both maps, so a key already present keeps its listing position but takes the new
   * priority and value.
   */
  public void insertOption(ConfigOption key, OptionPriority priority, Object value) {
    priorities.put(key, priority);
    values.put(key, value);
  }
}
