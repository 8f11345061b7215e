package helpers;

/** The owner of a small most-recent-first queue. */
public interface QueueSource {}
