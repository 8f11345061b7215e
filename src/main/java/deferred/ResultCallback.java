package deferred;

/** Marks a holder that a deferred task reports to. */
public interface ResultCallback {}
