package lifecycle;

/** Marks the start of a creation lifecycle. */
public class CreationToken {}
