/*
 * Lets several responders answer a key event asynchronously, through a callback rather than a
 * return value.
 */
package embedding;

import android.view.KeyEvent;
import responses.ResponderCallback;

/** Decides, maybe later, whether a key event is handled, and tells the callback once. */
public interface KeyResponder {
  void handleEvent(KeyEvent event, ResponderCallback callback);
}
