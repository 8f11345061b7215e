/*
 * Pairs an activity with the consumer notified of its window layout; the mutable layout field
 * holds the last one delivered, so callers can compare new layouts against it.
 */
package window;

import android.app.Activity;
import androidx.core.util.Consumer;
import layout.WindowLayout;

/** One registration: the activity, the last layout it was given, and the consumer told of it. */
public class LayoutListener {
  public final Activity activity;
  public final Consumer<WindowLayout> callback;
  public WindowLayout layout;

  public LayoutListener(Activity activity, Consumer<WindowLayout> callback) {
    this.activity = activity;
    this.callback = callback;
  }
}
