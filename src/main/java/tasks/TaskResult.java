/*
 * Abstract task contract: state queries, the result or exception, and four listener kinds. Each
 * add method returns the task, so calls can chain.
 */
package tasks;

/**
 * The result of an asynchronous task and the listeners told when it ends.
 */
public abstract class TaskResult {
  public abstract boolean isComplete();

  public abstract boolean isCanceled();

  public abstract boolean isSuccessful();

  /**
   * TaskImpl throws IllegalStateException here when the task failed.
   */
  public abstract Object getResult();

  public abstract Exception getException();

  public abstract TaskResult addOnSuccessListener(SuccessListener listener);

  public abstract TaskResult addOnFailureListener(FailureListener listener);

  public abstract TaskResult addOnCanceledListener(CancelListener listener);

  public abstract TaskResult addOnCompleteListener(CompletionListener listener);
}
