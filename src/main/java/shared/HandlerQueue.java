package shared;

/**
 * Token of the queue whose thread runs a channel's handler.
 */
public interface HandlerQueue {}
