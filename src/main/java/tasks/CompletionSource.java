package tasks;

/**
 * The completion source handed to remote calls; it is a TaskSource.
 */
public class CompletionSource extends TaskSource {}
