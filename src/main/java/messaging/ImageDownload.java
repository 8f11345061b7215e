/*
 * Fetches an image URL into memory and decodes it to a Bitmap on the calling thread. It fails with
 * IOException when the body grows past MAX_BYTES or does not decode. close cancels the future
 * field, which must be set before close is called.
 */
package messaging;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Future;
import tasks.TaskImpl;

/** Downloads a notification's image, at most 1 MiB; close cancels the download. */
public class ImageDownload implements Closeable {
  private static final int MAX_BYTES = 1024 * 1024;
  private final URL url;
  public Future future;
  public TaskImpl task;

  public ImageDownload(URL url) {
    this.url = url;
  }

  public Bitmap blockingDownload() throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (InputStream in = url.openStream()) {
      byte[] buffer = new byte[8192];
      for (int n; (n = in.read(buffer)) != -1; ) {
        bytes.write(buffer, 0, n);
        // Checked after each write, so up to one buffer past the limit is read before failing;
        // exactly 1048576 bytes still pass.
        if (bytes.size() > MAX_BYTES) {
          throw new IOException("Image exceeds max size of " + MAX_BYTES);
        }
      }
    }
    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes.toByteArray(), 0, bytes.size());
    // decodeByteArray returns null for bytes it cannot decode, and that null becomes an
    // IOException naming the URL.
    if (bitmap == null) {
      throw new IOException("Failed to decode image: " + url);
    }
    return bitmap;
  }

  @Override
  public void close() {
    // cancel(true) interrupts the thread running the download if it has started.
    future.cancel(true);
  }
}
