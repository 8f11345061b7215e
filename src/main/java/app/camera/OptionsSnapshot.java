/*
 * Holds camera options in two maps keyed alike, one for priorities and one for values. The getters
 * read those maps directly, and the subclass MutableOptions writes them through the
 * package-private fields.
 */
package app.camera;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** An option bundle; the one made by from() is a copy that later changes to its source miss. */
public class OptionsSnapshot implements CameraConfig {
  final Map<ConfigOption, OptionPriority> priorities;
  final Map<ConfigOption, Object> values;

  OptionsSnapshot(Map<ConfigOption, OptionPriority> priorities, Map<ConfigOption, Object> values) {
    this.priorities = priorities;
    this.values = values;
  }

  public static OptionsSnapshot from(CameraConfig config) {
    Map<ConfigOption, OptionPriority> p = new LinkedHashMap<>();
    Map<ConfigOption, Object> v = new LinkedHashMap<>();
    // Copies key by key in the source's listing order; the value objects themselves are shared,
    // not copied.
    for (ConfigOption key : config.listOptions()) {
      p.put(key, config.getOptionPriority(key));
      v.put(key, config.retrieveOption(key));
    }
    return new OptionsSnapshot(p, v);
  }

  @Override
  public Set<ConfigOption> listOptions() {
    // This is a read-only view, not a copy, so keys later inserted into a MutableOptions show up
    // in it.
    return Collections.unmodifiableSet(priorities.keySet());
  }

  @Override
  public OptionPriority getOptionPriority(ConfigOption key) {
    return priorities.get(key);
  }

  @Override
  public Object retrieveOption(ConfigOption key) {
    return values.get(key);
  }
}
