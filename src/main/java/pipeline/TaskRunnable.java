/*
 * Bridges a blocking ImageDownload to a TaskSource: run downloads on the executing thread and then
 * sets either the result or the exception.
 */
package pipeline;

import messaging.ImageDownload;
import tasks.TaskSource;

/** Runs an image download and completes the source with the bitmap or the failure. */
public class TaskRunnable implements Runnable {
  private final ImageDownload download;
  private final TaskSource source;

  public TaskRunnable(int kind, ImageDownload download, TaskSource source) {
    this.download = download;
    this.source = source;
  }

  @Override
  public void run() {
    try {
      source.setResult(download.blockingDownload());
    } catch (Exception e) {
      source.setException(e);
    }
  }
}
