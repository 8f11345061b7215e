package markers;

/** Marks a device quirk or a holder of one. */
public interface QuirkAware {}
