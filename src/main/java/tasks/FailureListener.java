/*
 * Single-method callback that receives the exception a task failed with.
 */
package tasks;

/**
 * Told when a task ends this way.
 */
public interface FailureListener {
  void onFailure(Exception e);
}
