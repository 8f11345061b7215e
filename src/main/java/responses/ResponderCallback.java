/*
 * Guards one key-event reply: the first onKeyEventHandled forwards to builder.
 */
package responses;

import keyboard.EventCallbackBuilder;

/** One responder's reply to one key event; it is given once. */
public class ResponderCallback {
  public EventCallbackBuilder builder;
  public boolean called;

  public void onKeyEventHandled(boolean handled) {
    if (called) {
      throw new IllegalStateException("The key event callback must be called exactly once.");
    }
    // called is set before forwarding, so a reply whose forwarding throws still counts as given.
    called = true;
    builder.onReply(handled);
  }
}
