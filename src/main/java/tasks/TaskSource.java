/*
 * Producer side of a task: setResult and setException go through the task's try methods and throw
 * IllegalStateException once the task is already complete.
 */
package tasks;

/**
 * The producer side of a task: completes its task once.
 */
public class TaskSource {
  public final TaskImpl task = new TaskImpl();

  public void setResult(Object result) {
    if (!task.trySetResult(result)) {
      throw new IllegalStateException("Task is already complete");
    }
  }

  public void setException(Exception e) {
    if (!task.trySetException(e)) {
      throw new IllegalStateException("Task is already complete");
    }
  }
}
