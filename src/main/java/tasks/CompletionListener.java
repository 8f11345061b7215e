/*
 * Single-method callback that receives the ended task itself for inspection.
 */
package tasks;

/**
 * Told when a task ends, however it ends.
 */
public interface CompletionListener {
  void onComplete(TaskResult task);
}
