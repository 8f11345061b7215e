/*
 * Keys camera options by a string id; equals and hashCode both use only the id, so separately made
 * keys with the same id match in hash maps.
 */
package app.camera;

/** The key of a camera option, equal to another key of the same id. */
public final class ConfigOption {
  private final String id;

  public ConfigOption(String id) {
    this.id = id;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof ConfigOption && ((ConfigOption) o).id.equals(id);
  }

  @Override
  public int hashCode() {
    return id.hashCode();
  }
}
