/*
 * Counts down one reply per responder in the handler's payload array, and asks the handler to
 * redispatch once all have replied unhandled.
 */
package keyboard;

import android.view.KeyEvent;
import app.installation.MultiHandler;
import embedding.KeyResponder;

/** Gathers the responders' replies to one key event; if none handled it, it is redispatched. */
public class EventCallbackBuilder {
  private final MultiHandler handler;
  private final KeyEvent event;
  private int unreplied;
  private boolean handled;

  public EventCallbackBuilder(MultiHandler handler, KeyEvent event) {
    this.handler = handler;
    this.event = event;
    unreplied = ((KeyResponder[]) handler.payload).length;
  }

  public void onReply(boolean handledByResponder) {
    synchronized (this) {
      unreplied--;
      handled |= handledByResponder;
      // Example: with two responders replying false and then false, the second reply redispatches;
      // any true reply stops it.
      if (unreplied > 0 || handled) {
        return;
      }
    }
    handler.redispatchKeyEvent(event);
  }
}
