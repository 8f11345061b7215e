/*
 * Pairs a camera id string with an int tag, both fixed at construction.
 */
package ids;

/** A camera id with a tag. */
public final class TaggedId {
  public final String id;
  public final int tag;

  public TaggedId(String id, int tag) {
    this.id = id;
    this.tag = tag;
  }
}
