/*
 * Single-method callback that receives a successful task's result.
 */
package tasks;

/**
 * Told when a task ends this way.
 */
public interface SuccessListener {
  void onSuccess(Object result);
}
