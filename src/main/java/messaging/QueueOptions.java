/*
 * Options passed to makeTaskQueue; serial defaults to true.
 */
package messaging;

/**
 * Options of a handler queue; a serial queue runs one message at a time.
 */
public class QueueOptions {
  public boolean serial = true;
}
