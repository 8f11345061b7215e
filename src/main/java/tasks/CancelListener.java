/*
 * Single-method callback run when a task ends canceled.
 */
package tasks;

/**
 * Told when a task ends this way.
 */
public interface CancelListener {
  void onCanceled();
}
